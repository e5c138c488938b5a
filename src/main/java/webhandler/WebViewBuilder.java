/*
 * Carries the context plus the navigator, bridge handlers, client sources, page tracker, launch
 * info and trace properties used to build a WebView, with no logic of its own.
 */
package webhandler;

import android.content.Context;

public final class WebViewBuilder {
    public final Context context;
    /**
     * Typed as Object, so each reader must cast to the type it expects.
     */
    public final Object navigator, bridgeHandlers, bridgeHandler, webClientSource, chromeClientSource, pageTracker, launchInfo,
            traceProperties;

    public WebViewBuilder(Context context, Object navigator, Object bridgeHandlers, Object bridgeHandler, Object webClientSource,
                          Object chromeClientSource, Object pageTracker, Object launchInfo, Object traceProperties) {
        this.context = context;
        this.navigator = navigator;
        this.bridgeHandlers = bridgeHandlers;
        this.bridgeHandler = bridgeHandler;
        this.webClientSource = webClientSource;
        this.chromeClientSource = chromeClientSource;
        this.pageTracker = pageTracker;
        this.launchInfo = launchInfo;
        this.traceProperties = traceProperties;
    }
}
