/*
 * Forwards WebView browser-chrome events to the lambdas in its ChromeCallbacks, passing each
 * event's arguments straight through and adding no state or filtering of its own.
 */
package webhandler;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ChromeClient extends WebChromeClient {
    public final ChromeCallbacks callbacks;

    public ChromeClient(ChromeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        callbacks.onProgress.invoke(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        callbacks.onShowCustomView.invoke(view, callback);
    }

    @Override
    public void onHideCustomView() {
        callbacks.onHideCustomView.invoke();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback's result is cast to Boolean, so it must return a non-null Boolean; true
        // tells the WebView the filePathCallback will be answered later.
        return (Boolean) callbacks.fileChooser.invoke(filePathCallback, fileChooserParams);
    }
}
