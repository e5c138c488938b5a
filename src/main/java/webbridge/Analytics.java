/*
 * Forwards an event and its JSON properties to TDAnalytics.track.
 */
package webbridge;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;

public final class Analytics {
    public static void track(String event, JSONObject properties) {
        TDAnalytics.track(event, properties);
    }
}
