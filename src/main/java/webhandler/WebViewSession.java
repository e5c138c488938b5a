/*
 * Tracks the current WebView's generation and load flags and runs the startup blank check, which
 * escalates in three stages: a reload marked with _wr=1, then a move to the next domain, then a
 * white-screen error. Each stage that requests a rebuild launches another StartupBlankGuard, so a
 * page that stays blank can reach the next stage.
 */
package webhandler;

import android.net.Uri;
import android.util.Log;

import app.config.DomainConfig;
import app.main.StartupBlankGuard;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.*;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import webbridge.PageTracker;

/** Load state of the current WebView, and the startup blank guard's check. */
public final class WebViewSession {
    // Raised by every rebuild, so a guard of an older WebView sees it was superseded.
    public int generation;
    public boolean loadStarted, loadFinished;
    private final CoroutineScope scope;
    private final Function0 webView, currentUrl, retryCount, switchCurrentDomain;
    private final Function3 logSnapshot;
    private final Function1 shouldSwitchDomain, onSilentRebuildRequested;
    private final Function2 onWhiteScreenErrorRequested;

    public WebViewSession(CoroutineScope scope, String initialUrl, LaunchInfo launchInfo, PageTracker pageTracker, Function0 webView,
                          Function0 currentUrl, Function0 retryCount, Function3 logSnapshot, Function1 shouldSwitchDomain,
                          Function0 switchCurrentDomain, Function1 onSilentRebuildRequested, Function2 onWhiteScreenErrorRequested) {
        this.scope = scope;
        this.webView = webView;
        this.currentUrl = currentUrl;
        this.retryCount = retryCount;
        this.logSnapshot = logSnapshot;
        this.shouldSwitchDomain = shouldSwitchDomain;
        this.switchCurrentDomain = switchCurrentDomain;
        this.onSilentRebuildRequested = onSilentRebuildRequested;
        this.onWhiteScreenErrorRequested = onWhiteScreenErrorRequested;
    }

    /** A page of this generation still loading is reloaded with "_wr=1", then tried on the next domain, then an error. */
    public void checkBlank(int generation) {
        // A guard from an older generation, or a load that already finished, ends here with
        // nothing scheduled.
        if (generation != this.generation || loadFinished) {
            Log.i("webTrace", "startupBlankGuard skip generation=" + generation + " finished=" + loadFinished);
            return;
        }
        logSnapshot.invoke("startupBlankGuard", webView.invoke(), "retryCount=" + retryCount.invoke());
        String url = (String) currentUrl.invoke();
        Uri.Builder target = Uri.parse(url).buildUpon();
        if (!url.contains("_wr=1")) {
            onSilentRebuildRequested.invoke(target.appendQueryParameter("_wr", "1").toString());
        } else if ((Boolean) shouldSwitchDomain.invoke(url)) {
            switchCurrentDomain.invoke();
            onSilentRebuildRequested.invoke(target.authority(DomainConfig.INSTANCE.getCurrentDomain()).toString());
        } else {
            // Returns without launching a guard, so the chain of checks ends here.
            onWhiteScreenErrorRequested.invoke(url, "blank_after_recovery");
            return;
        }
        // this.generation is read after the rebuild request, so the new guard carries the
        // generation as it stands then.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupBlankGuard(this.generation, this, null));
    }
}
