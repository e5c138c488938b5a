/*
 * Stands one Function2 object in for the model's page, error and fullscreen callbacks and for the
 * domain switcher's load-error handler; the index picks the method and how the untyped receiver
 * and arguments are cast.
 */
package R0;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.main.WebScreenModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import webhandler.DomainSwitcher;

/** A reference to a method of two arguments, chosen by index. */
public final class MethodRef2 implements Function2<Object, Object, Object> {
    private final Object receiver;
    private final int index;

    public MethodRef2(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind, int index) {
        this.receiver = receiver;
        this.index = index;
    }

    @Override
    public Object invoke(Object a, Object b) {
        // Index 6 is tested first because its receiver is a DomainSwitcher; every later case casts
        // the receiver to WebScreenModel, which would throw for that receiver.
        if (index == 6) {
            ((DomainSwitcher) receiver).handleLoadError((String) a, (Integer) b);
            return Unit.INSTANCE;
        }
        WebScreenModel model = (WebScreenModel) receiver;
        switch (index) {
            case 1: model.onShowFullScreenCustomView((View) a, (WebChromeClient.CustomViewCallback) b); break;
            case 2: model.onWebSslError((String) a, (Integer) b); break;
            case 3: model.onWebPageStarted((WebView) a, (String) b); break;
            case 4: model.onWebPageFinished((WebView) a, (String) b); break;
            case 5: model.onWebPageCommitVisible((WebView) a, (String) b); break;
            case 7: model.onMainFrameHttpError((String) a, (Integer) b); break;
            // Any index not matched above, not only 8, reports a white-screen error with both
            // arguments cast to String.
            default: model.onWhiteScreenErrorRequested((String) a, (String) b); // 8
        }
        return Unit.INSTANCE;
    }
}
