/*
 * Bridges a page's file request to a system picker: open stores the page's callback and starts the
 * picker intent, and onResult answers that callback once and clears it.
 */
package webhandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public final class WebFileChooser {
    public static final int REQUEST_CODE = 4101;
    private final Activity activity;
    private ValueCallback<Uri[]> callback;

    public WebFileChooser(Activity activity) {
        this.activity = activity;
    }

    public boolean open(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        this.callback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_CODE);
        return true;
    }

    public void onResult(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // Only getData() is read, so one Uri at most; null on cancel or missing data tells the
        // WebView no file was chosen.
        callback.onReceiveValue(resultCode == Activity.RESULT_OK && uri != null ? new Uri[] {uri} : null);
        callback = null;
    }
}
