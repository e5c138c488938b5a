/*
 * Wraps a WebScreenModel as a Function0 whose index selects either a field read or one action:
 * calling the page's back hook, logging a rebuild event, or resetting the screen state.
 */
package U3;

import app.main.LoadStatus;
import app.main.WebScreenModel;
import app.main.WebScreenState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

import webbridge.Analytics;

/** Reads and actions of a WebScreenModel, chosen by index; 2 to 5 are only held by WebViewFactory. */
public final class ModelLambda implements Function0<Object> {
    public final WebScreenModel model;
    private final int index;

    public ModelLambda(WebScreenModel model, int index) {
        this.model = model;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            // The && guard skips pages that have no window.onAppBack, and the null callback drops
            // the script's result.
            case 1:
                // Hands the back press to the page.
                model.webView.evaluateJavascript("window.onAppBack && window.onAppBack()", null);
                return Unit.INSTANCE;
            case 6: case 9: case 12: return model.currentUrl;
            case 7:
                try {
                    // The checked JSONException is rethrown unchecked because invoke cannot
                    // declare it.
                    Analytics.track("webview_rebuild", WebScreenModel.webTraceProperties(model).put("stage", "old_webview_destroyed"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            case 8: case 11: return model.webView;
            case 10: return model.retryCount;
            case 13: return model.webClient;
            case 14: return model.chromeClient;
            case 15:
                // Resets to zero progress, no progress bar, INITIAL status, no back history and no
                // custom view.
                model.fullScreenState.setValue(new WebScreenState(0f, false, LoadStatus.INITIAL, false, null));
                return Unit.INSTANCE;
            // Every other index returns null.
            default: return null;
        }
    }
}
