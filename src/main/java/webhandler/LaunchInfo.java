/*
 * Records, at construction, how the app was entered (launcher, deeplink or other, with intent
 * flags and raw data), the process age, the WebView package version and what the previous run left
 * in a private preferences file. The static savers write that file, and a renderer loss saved
 * within the last five minutes marks a later LaunchInfo as high risk.
 */
package webhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.webkit.WebView;

/** How this launch came about, and what the last run left behind. */
public final class LaunchInfo {
    static final String PREFS = "web_launch_info";
    // A renderer gone within this time makes the launch high-risk.
    static final long RECENT_RENDERER_GONE_MS = 5 * 60 * 1000L;
    public final String initialUrl, entrySource, entryRoute, entryRawRoute, entryRouteReason, lastTopUrl, webViewVersion;
    public final int entryFlags;
    public final long processAgeMs;
    public final boolean highRisk, recentRendererGone;
    public final Long recentRendererGoneAgeMs;

    public LaunchInfo(Context context, String initialUrl) {
        this.initialUrl = initialUrl;
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        String action = intent == null ? null : intent.getAction();
        // launcher needs ACTION_MAIN plus the launcher category and deeplink needs ACTION_VIEW
        // with data; a context that is not an Activity has no intent and gives other.
        entrySource = Intent.ACTION_MAIN.equals(action) && intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? "launcher"
                : Intent.ACTION_VIEW.equals(action) && intent.getData() != null ? "deeplink" : "other";
        entryFlags = intent == null ? 0 : intent.getFlags();
        entryRawRoute = intent == null ? null : intent.getDataString();
        String path = Uri.parse(initialUrl).getPath();
        entryRoute = path == null ? "" : path;
        entryRouteReason = "initial_url";
        processAgeMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        lastTopUrl = prefs.getString("last_top_url", null);
        long goneAt = prefs.getLong("renderer_gone_at", 0L);
        // 0 means nothing was saved and gives a null age; the saved time is compared with
        // System.currentTimeMillis(), so savers must use that clock.
        recentRendererGoneAgeMs = goneAt == 0L ? null : System.currentTimeMillis() - goneAt;
        // E.g. a loss saved 120000 ms ago is within 300000 ms and counts, one 400000 ms ago does
        // not, and a future saved time gives a negative age, which also counts.
        recentRendererGone = recentRendererGoneAgeMs != null && recentRendererGoneAgeMs <= RECENT_RENDERER_GONE_MS;
        highRisk = recentRendererGone;
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        webViewVersion = webViewPackage == null || webViewPackage.versionName == null ? "" : webViewPackage.versionName;
    }

    public static void saveLastTopUrl(Context context, String url) {
        // apply() updates the in-memory values at once and writes to disk later, so a LaunchInfo
        // built right after sees them.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_top_url", url).apply();
    }

    public static void saveRendererGone(Context context, long timeMs) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("renderer_gone_at", timeMs).apply();
    }
}
