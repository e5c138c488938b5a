/*
 * Logs, under the webTrace tag, a WebView's URL and load progress as they are when this Runnable
 * runs, labelled with the given stage.
 */
package E4;

import android.util.Log;
import android.webkit.WebView;

public final class PostedSnapshotLog implements Runnable {
    private final WebView view;
    private final String stage;

    public PostedSnapshotLog(int index, WebView view, String stage) {
        this.view = view;
        this.stage = stage;
    }

    @Override
    public void run() {
        Log.i("webTrace", stage + " posted url=" + view.getUrl() + " progress=" + view.getProgress());
    }
}
