/*
 * Forwards page events only for the WebView that callbacks.webView currently returns, compared by
 * identity. SSL errors always cancel the request, a lost renderer is always reported as handled,
 * and navigation to schemes other than http(s) goes to the AppNavigator.
 */
package webhandler;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.*;

import navigation.AppNavigator;

/** Hands the current WebView's page events to the model; events of any other WebView are ignored. */
public final class WebClient extends WebViewClient {
    public final WebClientCallbacks callbacks;
    /**
     * Must be set before the page navigates to a non-http(s) URL, since shouldOverrideUrlLoading
     * calls it directly.
     */
    public AppNavigator navigator;

    public WebClient(WebClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private boolean isCurrent(WebView view) {
        return view == callbacks.webView.invoke();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (isCurrent(view)) {
            callbacks.onPageStarted.invoke(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (isCurrent(view)) {
            callbacks.onPageFinished.invoke(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (isCurrent(view)) {
            callbacks.onPageCommitVisible.invoke(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts stop here; only the top document's
        // failure is reported.
        if (!request.isForMainFrame() || !isCurrent(view)) {
            return;
        }
        String url = request.getUrl().toString();
        // String.valueOf turns a null description into the text "null".
        callbacks.onMainFrameLoadError.invoke(url, error.getErrorCode(), String.valueOf(error.getDescription()));
        callbacks.onLoadError.invoke(url, error.getErrorCode());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame() && isCurrent(view)) {
            callbacks.onHttpError.invoke(request.getUrl().toString(), response.getStatusCode());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() runs for every view, stale ones included, before any callback is consulted.
        handler.cancel();
        if (isCurrent(view)) {
            callbacks.onSslError.invoke(error.getUrl(), error.getPrimaryError());
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (isCurrent(view)) {
            callbacks.onRenderProcessGone.invoke(view, detail.didCrash(), detail.rendererPriorityAtExit(), true);
        }
        // Returning true tells the system the loss was handled, so the app process is not killed;
        // this holds for stale views too.
        return true;
    }

    // Other than http(s) goes to the system.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        navigator.open(request.getUrl().toString());
        return true;
    }
}
