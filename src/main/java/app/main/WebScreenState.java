package app.main;

import android.view.View;

/** What the web screen shows: progress, load status, back history and a fullscreen custom view. */
public final class WebScreenState {
    public final float progress;
    public final boolean progressVisible;
    public final LoadStatus loadStatus;
    public final boolean canGoBack;
    public final View customView;

    /**
     * Fields are final, so every change makes a new instance.
     */
    public WebScreenState(float progress, boolean progressVisible, LoadStatus loadStatus, boolean canGoBack, View customView) {
        this.progress = progress;
        this.progressVisible = progressVisible;
        this.loadStatus = loadStatus;
        this.canGoBack = canGoBack;
        this.customView = customView;
    }

    /** A copy with the given values, except that bit i of mask set keeps the state's i-th field. */
    public static WebScreenState copy(WebScreenState state, float progress, boolean progressVisible, LoadStatus loadStatus,
                                      boolean canGoBack, View customView, int mask) {
        // Example: mask 5 (1 + 4) keeps progress and loadStatus from state and takes the other
        // three values from the arguments.
        return new WebScreenState(
                (mask & 1) != 0 ? state.progress : progress,
                (mask & 2) != 0 ? state.progressVisible : progressVisible,
                (mask & 4) != 0 ? state.loadStatus : loadStatus,
                (mask & 8) != 0 ? state.canGoBack : canGoBack,
                (mask & 16) != 0 ? state.customView : customView);
    }
}
