/*
 * Lets one Function3 object stand for a static WebView snapshot logger, the model's main-frame
 * load-error handler or the back-intercept setter, picked by index.
 */
package app.main;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import webhandler.BackInterceptHandler;

/** A reference to a method of three arguments, chosen by index. */
public final class MethodRef3 implements Function3<Object, Object, Object, Object> {
    private final Object receiver;
    private final int index;

    public MethodRef3(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind, int index) {
        this.receiver = receiver;
        this.index = index;
    }

    @Override
    public Object invoke(Object a, Object b, Object c) {
        switch (index) {
            case 0: case 1: case 3: case 4:
                // These four indexes call the static logger and ignore the receiver.
                WebScreenModel.logWebViewSnapshot((String) a, (WebView) b, (String) c);
                return Unit.INSTANCE;
            case 2:
                ((WebScreenModel) receiver).onMainFrameLoadError((String) a, (Integer) b, (String) c);
                return Unit.INSTANCE;
            // Any other index, not only 5, casts the receiver to BackInterceptHandler and returns
            // the intercept state map.
            default: return ((BackInterceptHandler) receiver).setIntercept((Boolean) a, (String) b, (Long) c); // 5
        }
    }
}
