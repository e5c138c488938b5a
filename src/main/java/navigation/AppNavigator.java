/*
 * Opens a URL through an ACTION_VIEW intent from the held Activity; when no app can handle it,
 * startActivity throws.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AppNavigator {
    private final Activity activity;

    public AppNavigator(Activity activity) {
        this.activity = activity;
    }

    public void open(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
