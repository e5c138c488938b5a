/*
 * Picks what follows a failed main-frame load, in priority order: the next configured domain when
 * the URL is on the current one and that one is not last, the current domain's root when the host
 * is outside the domain list, then a network error or a generic error by error code. A switch
 * shows the switching state, records the from/to pair, pauses 300 ms in a coroutine on the given
 * scope and only then asks for a rebuild at the same URL on the new domain.
 */
package webhandler;

import android.net.Uri;

import app.config.DomainConfig;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.*;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import static android.webkit.WebViewClient.*;

/** Decides what a failed main-frame load leads to: the next domain, a fallback page or an error. */
public final class DomainSwitcher {
    private final CoroutineScope scope;
    private final Function0 domains, currentDomain, showDomainSwitchLoading, showUnknownLoadError, showNetworkError;
    private final Function1 loadFallbackUrl, rebuildForDomainSwitch;
    private final Function2 pause, trackDomainSwitch;

    public DomainSwitcher(CoroutineScope scope, Function0 domains, Function0 currentDomain, Function0 currentUrl, Function2 pause,
                          Function3 logSnapshot, Function1 loadFallbackUrl, Function0 showDomainSwitchLoading,
                          Function0 showUnknownLoadError, Function0 showNetworkError, Function2 trackDomainSwitch,
                          Function1 rebuildForDomainSwitch) {
        this.scope = scope;
        this.domains = domains;
        this.currentDomain = currentDomain;
        this.pause = pause;
        this.loadFallbackUrl = loadFallbackUrl;
        this.showDomainSwitchLoading = showDomainSwitchLoading;
        this.showUnknownLoadError = showUnknownLoadError;
        this.showNetworkError = showNetworkError;
        this.trackDomainSwitch = trackDomainSwitch;
        this.rebuildForDomainSwitch = rebuildForDomainSwitch;
    }

    /** True when the URL is on the current domain and another domain is left. */
    public boolean shouldSwitchDomainForFailedUrl(String url) {
        List all = (List) domains.invoke();
        Object current = currentDomain.invoke();
        return current.equals(Uri.parse(url).getHost()) && all.indexOf(current) < all.size() - 1;
    }

    public void switchCurrentDomain() {
        DomainConfig.INSTANCE.switchToNext();
    }

    public void handleLoadError(String url, int code) {
        if (shouldSwitchDomainForFailedUrl(url)) {
            Object from = currentDomain.invoke();
            switchCurrentDomain();
            // currentDomain is read again after switchToNext, so to is its value after the move
            // while from keeps the earlier one.
            String to = (String) currentDomain.invoke();
            String target = Uri.parse(url).buildUpon().authority(to).toString();
            showDomainSwitchLoading.invoke();
            trackDomainSwitch.invoke(from, to);
            // Rebuilds on the new domain after a short pause.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> pause.invoke(300L, c))
                    .invokeOnCompletion(e -> {
                        // A null cause means the pause ended normally; if the scope is cancelled
                        // first, no rebuild is requested.
                        if (e == null) {
                            rebuildForDomainSwitch.invoke(target);
                        }
                        return Unit.INSTANCE;
                    });
        } else if (!((List) domains.invoke()).contains(Uri.parse(url).getHost())) {
            loadFallbackUrl.invoke("https://" + currentDomain.invoke() + "/");
        } else if (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT) {
            showNetworkError.invoke();
        } else {
            showUnknownLoadError.invoke();
        }
    }
}
