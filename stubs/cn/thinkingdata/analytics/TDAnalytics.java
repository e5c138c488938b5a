// Stand-in for ThinkingData's analytics SDK (not served here): records and logs each event instead of sending it.
package cn.thinkingdata.analytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class TDAnalytics {
    /** Every event tracked so far, as "name {properties}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static volatile String accountId;

    public static void login(String id) {
        accountId = id;
        Log.i("TDAnalytics", "login " + id);
    }

    public static void track(String event, JSONObject properties) {
        String line = event + " " + properties;
        events.add(line);
        Log.i("TDAnalytics", line);
    }
}
