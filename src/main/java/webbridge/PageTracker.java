/*
 * Tags page URLs with a trace id that stays fixed for the tracker's lifetime, and sends
 * domain_switch events whose properties come from two suppliers given at construction: trace
 * properties and retry count.
 */
package webbridge;

import android.net.Uri;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;
import org.json.JSONObject;

/** Tracks the page's loading period and domain switches under one trace id. */
public final class PageTracker {
    /**
     * Generated once per tracker, so every URL and event it produces shares the same id.
     */
    public final String traceId = UUID.randomUUID().toString();
    // Start of the open loading period, or null.
    public Long loadingStartMs;
    private final Function0<?> traceProperties;
    private final Function0<?> retryCount;

    public PageTracker(CoroutineScope scope, Function0<?> traceProperties, Function0<?> retryCount) {
        this.traceProperties = traceProperties;
        this.retryCount = retryCount;
    }

    /** The URL with trace_id added unless it has one; null for a blank URL. */
    public String trackUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // A URL that already carries trace_id, even a different one, is returned unchanged.
        if (uri.getQueryParameter("trace_id") != null) {
            return url;
        }
        // An existing query keeps its parameters and gains trace_id after them.
        return uri.buildUpon().appendQueryParameter("trace_id", traceId).build().toString();
    }

    public JSONObject baseProperties() throws JSONException {
        // The supplier must return a JSONObject, or the cast throws; retry_count is added to that
        // same object.
        JSONObject props = (JSONObject) traceProperties.invoke();
        props.put("retry_count", retryCount.invoke());
        return props;
    }

    public static void track(String event, JSONObject properties) {
        Analytics.track(event, properties);
    }

    public void trackDomainSwitch(String from, String to, String reason) {
        try {
            JSONObject props = baseProperties();
            props.put("trace_id", traceId);
            props.put("from_domain", from);
            props.put("to_domain", to);
            props.put("reason", reason);
            track("domain_switch", props);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
