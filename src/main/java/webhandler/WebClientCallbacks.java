/*
 * Holds the lambdas WebClient reads: webView supplies the view that counts as current, and the
 * others receive page start, finish, commit, load error, HTTP status, SSL and renderer-loss
 * events.
 */
package webhandler;

import kotlin.jvm.functions.*;

/** The WebClient's callbacks, in constructor order. */
public final class WebClientCallbacks {
    /**
     * webView is called on every event, so it must return the live current view each time.
     */
    public final Function0 webView, currentUrl;
    public final Function3 logSnapshot, onMainFrameLoadError;
    public final Function2 onPageStarted, onPageFinished, onPageCommitVisible, onLoadError, onHttpError, onSslError;
    /**
     * Receives the WebView, whether it crashed, its priority at exit and a constant true from
     * WebClient.
     */
    public final Function4 onRenderProcessGone;

    public WebClientCallbacks(Function0 webView, Function0 currentUrl, Function3 logSnapshot, Function2 onPageStarted,
                              Function2 onPageFinished, Function2 onPageCommitVisible, Function2 onLoadError,
                              Function3 onMainFrameLoadError, Function2 onHttpError, Function2 onSslError,
                              Function4 onRenderProcessGone) {
        this.webView = webView;
        this.currentUrl = currentUrl;
        this.logSnapshot = logSnapshot;
        this.onPageStarted = onPageStarted;
        this.onPageFinished = onPageFinished;
        this.onPageCommitVisible = onPageCommitVisible;
        this.onLoadError = onLoadError;
        this.onMainFrameLoadError = onMainFrameLoadError;
        this.onHttpError = onHttpError;
        this.onSslError = onSslError;
        this.onRenderProcessGone = onRenderProcessGone;
    }
}
