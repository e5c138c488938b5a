package U3;

import app.main.LoadStatus;
import app.main.WebScreenModel;
import app.main.WebScreenState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

import webbridge.Analytics;

/** Reads and actions of a WebScreenModel, chosen by index; 2 to 5 are only held by WebViewFactory. */
public final class p_2 implements Function0<Object> {
    public final WebScreenModel m;
    private final int index;

    public p_2(WebScreenModel m, int index) {
        this.m = m;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 1:
                // Hands the back press to the page.
                m.webView.evaluateJavascript("window.onAppBack && window.onAppBack()", null);
                return Unit.INSTANCE;
            case 6: case 9: case 12: return m.currentUrl;
            case 7:
                try {
                    Analytics.track("webview_rebuild", WebScreenModel.webTraceProperties(m).put("stage", "old_webview_destroyed"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            case 8: case 11: return m.webView;
            case 10: return m.retryCount;
            case 13: return m.webClient;
            case 14: return m.chromeClient;
            case 15:
                m.fullScreenState.setValue(new WebScreenState(0f, false, LoadStatus.INITIAL, false, null));
                return Unit.INSTANCE;
            default: return null;
        }
    }
}
