package webfactory;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

/** reset() clears the screen state before a new WebView is made. */
public final class WebViewFactory {
    private final Function0<?> onReset;

    /**
     * Only onReset is kept; the scope and the other functions are not used here.
     */
    public WebViewFactory(CoroutineScope scope, Function0<?> onReset, Function0<?> second, Function0<?> third, Function0<?> fourth,
                          Function0<?> traceProperties, Function0<?> sixth) {
        this.onReset = onReset;
    }

    public void reset() {
        onReset.invoke();
    }
}
