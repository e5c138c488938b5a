/*
 * Routes JSON messages that page script sends through a JavascriptInterface method: four built-in
 * methods go to the back-intercept handlers and the navigator, and any other name is offered to
 * the registered handlers in list order. Exceptions become an error reply instead of reaching the
 * page.
 */
package webbridge;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.*;

import navigation.AppNavigator;

import org.json.JSONObject;

/** The page's bridge: messages {"method": …, "params": {…}}, answered {"ok": …, "result" or "error": …}. */
public final class JsBridgeManager {
    public AppNavigator navigator;
    // Each a Function2<String, JSONObject, Object>; a non-null result answers the method.
    public List<Object> handlers = new ArrayList<>();
    /**
     * These three must be set before their method arrives; a null one throws, and that throw
     * becomes an error reply.
     */
    public Function3 interceptHandler;
    public Function0 clearHandler;
    public Function1 exitConfirmHandler;

    @JavascriptInterface
    public String postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String method = message.getString("method");
            JSONObject params = message.has("params") ? message.getJSONObject("params") : new JSONObject();
            Object result = null;
            switch (method) {
                case "setBackIntercept":
                    // An absent timeoutMs is null, meaning no timer; enabled defaults to true and
                    // message to an empty string.
                    Long timeoutMs = params.has("timeoutMs") ? params.getLong("timeoutMs") : null;
                    result = interceptHandler.invoke(params.optBoolean("enabled", true), params.optString("message"), timeoutMs);
                    break;
                case "clearBackIntercept":
                    result = clearHandler.invoke();
                    break;
                case "confirmExitApp":
                    result = exitConfirmHandler.invoke(params.optString("message"));
                    break;
                case "openUrl":
                    navigator.open(params.getString("url"));
                    result = true;
                    break;
                default:
                    // The first non-null result wins, so an earlier handler shadows a later one
                    // for the same method.
                    for (Object handler : handlers) {
                        result = ((Function2) handler).invoke(method, params);
                        if (result != null) {
                            break;
                        }
                    }
                    if (result == null) {
                        throw new IllegalArgumentException("unknown method " + method);
                    }
            }
            // A Map result is wrapped as a JSONObject so it is sent as a nested object, such as
            // the intercept state.
            return new JSONObject().put("ok", true)
                    .put("result", result instanceof Map ? new JSONObject((Map) result) : result).toString();
        } catch (Exception e) {
            return "{\"ok\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
    }
}
