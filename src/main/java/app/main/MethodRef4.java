/*
 * Wraps the model's render-process-gone handler as a four-argument Kotlin function; the receiver
 * is cast once in the constructor, so a wrong type fails there rather than on each call.
 */
package app.main;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class MethodRef4 implements Function4<Object, Object, Object, Object, Object> {
    private final WebScreenModel receiver;

    public MethodRef4(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        this.receiver = (WebScreenModel) receiver;
    }

    @Override
    public Object invoke(Object view, Object didCrash, Object priority, Object handled) {
        receiver.onWebRenderProcessGone((WebView) view, (Boolean) didCrash, (Integer) priority, (Boolean) handled);
        return Unit.INSTANCE;
    }
}
