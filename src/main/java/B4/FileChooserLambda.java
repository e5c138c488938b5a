/*
 * Hands a WebView file-chooser request, with its result callback and parameters, to the model's
 * file chooser as a Kotlin two-argument function, and returns the chooser's own Boolean answer
 * unchanged.
 */
package B4;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.main.WebScreenModel;

import kotlin.jvm.functions.Function2;

public final class FileChooserLambda implements Function2<ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean> {
    private final WebScreenModel model;

    public FileChooserLambda(int index, WebScreenModel model) {
        this.model = model;
    }

    @Override
    public Boolean invoke(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        return model.fileChooser.open(callback, params);
    }
}
