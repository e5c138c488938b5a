package webview;

import android.content.Context;
import android.webkit.WebView;

import webbridge.JsBridgeManager;

/** A WebView with JavaScript on and its own bridge, reachable from the page as "AppBridge". */
public class AppWebView extends WebView {
    private final JsBridgeManager jsBridgeManager = new JsBridgeManager();

    public AppWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.AppBridge. The interface takes effect for pages
        // loaded after this call.
        addJavascriptInterface(jsBridgeManager, "AppBridge");
    }

    public JsBridgeManager getJsBridgeManager() {
        return jsBridgeManager;
    }
}
