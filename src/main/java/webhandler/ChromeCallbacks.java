/*
 * Bundles the function values ChromeClient invokes for page progress, fullscreen views and file
 * choosing, so the client holds one reference and each event goes to the lambda stored for it.
 */
package webhandler;

import kotlin.jvm.functions.*;

/** The ChromeClient's callbacks, in constructor order. */
public final class ChromeCallbacks {
    public final Function3 logSnapshot;
    public final Function1 onProgress;
    public final Function2 onShowCustomView, fileChooser;
    public final Function0 onHideCustomView;

    public ChromeCallbacks(Function3 logSnapshot, Function1 onProgress, Function2 onShowCustomView, Function0 onHideCustomView,
                           Function2 fileChooser) {
        this.logSnapshot = logSnapshot;
        this.onProgress = onProgress;
        this.onShowCustomView = onShowCustomView;
        this.onHideCustomView = onHideCustomView;
        this.fileChooser = fileChooser;
    }
}
