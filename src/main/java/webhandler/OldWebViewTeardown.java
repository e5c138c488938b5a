/*
 * Coroutine body that retires a replaced WebView: it detaches the view from its parent, stops
 * loading, destroys it and then calls onHandled, all without suspending.
 */
package webhandler;

import android.view.ViewGroup;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/** Tears a replaced WebView down (run on Main), then calls onHandled. */
public final class OldWebViewTeardown implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final WebView old;
    private final Function0<?> onHandled;

    public OldWebViewTeardown(WebView old, Function0<?> traceProperties, String reason, String targetUrl, Function0<?> onHandled,
                              Continuation<?> completion) {
        this.old = old;
        this.onHandled = onHandled;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Detaching first keeps a destroyed view out of the layout; a view without a ViewGroup
        // parent skips this step.
        if (old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        old.stopLoading();
        old.destroy();
        // onHandled runs only after destroy() returns.
        onHandled.invoke();
        return Unit.INSTANCE;
    }
}
