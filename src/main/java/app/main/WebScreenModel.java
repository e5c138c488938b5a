/*
 * Owns the page's WebView and keeps its loading, error, full-screen and rebuild state in two
 * read-only flows for observers. The constructor builds the handler objects in dependency order,
 * binds their callbacks back to methods here, creates the first WebView, and starts a startup
 * guard coroutine for high-risk launches not yet recovered. WebClient and ChromeClient callbacks
 * arrive in the onWeb* methods, which update fullScreenState and send analytics. Domain switches,
 * blank startups and a lost renderer call rebuildWebView. A rebuild bumps the session generation,
 * creates a fresh WebView through createWebView, increments the retry counter and hands the old
 * view to a teardown coroutine on the main dispatcher.
 */
package app.main;

import D4.MethodRef1;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import navigation.AppNavigator;
import navigation.RouteMapper;

import org.json.JSONObject;

import urls.UrlNormalizer;

import webbridge.Analytics;
import webbridge.JsBridgeManager;
import webbridge.PageTracker;

import webfactory.WebViewFactory;

import webhandler.BackInterceptHandler;
import webhandler.ChromeCallbacks;
import webhandler.ChromeClient;
import webhandler.DomainSwitcher;
import webhandler.LaunchInfo;
import webhandler.WebClient;
import webhandler.WebClientCallbacks;
import webhandler.WebFileChooser;
import webhandler.WebViewBuilder;
import webhandler.WebViewSession;

import webview.AppWebView;

/**
 * WebView 状态模型。
 * <p>
 * 负责 WebView 生命周期、域名切换、重建、全屏视图、文件选择等状态管理。
 * 各关注点委托给独立的 handler 类处理，本类专注于状态协调和重建调度。
 */
public final class WebScreenModel extends ViewModel {

    // === Web 客户端和管理器 ===
    public final WebClient           webClient;
    public final ChromeClient        chromeClient;
    public final WebViewBuilder     webViewBuilder;
    public final WebViewSession  webViewSession;
    public final DomainSwitcher   domainSwitcher;
    public final PageTracker           pageTracker;
    /**
     * Each new WebView's JS bridge is bound to this handler's setIntercept, clear and
     * confirmExitApp methods in createWebView.
     */
    public final BackInterceptHandler bridgeHandler;
    /**
     * Reset at the start of every rebuildWebView, before the old view is traced and replaced.
     */
    public final WebViewFactory webViewFactory;

    // === 导航 ===
    public final AppNavigator     appNavigator;
    public final RouteMapper         routeMapper;

    // === WebView 状态 ===
    public  AppWebView        webView;
    /**
     * Bridge manager of the current webView. createWebView is the only shown writer of this field
     * and of webView, so the two are replaced together.
     */
    public JsBridgeManager     bridgeManager;

    // === 状态 Flow ===
    public final MutableStateFlow<WebScreenState> fullScreenState =
            StateFlowKt.MutableStateFlow(new WebScreenState(0f, false, LoadStatus.INITIAL, false, null));

    // 只读代理
    public final StateFlow<WebScreenState> fullScreenStateReader;

    // 每次重建 WebView 时加一
    public final MutableStateFlow<Integer> retryCountFlow;
    public final StateFlow<Integer> retryCountReader;

    // === 待命状态 ===
    public boolean pendingLoad;
    /**
     * Cleared together with pendingLoad by rebuildWebView before the new WebView is created, so
     * neither flag carries over from the old instance.
     */
    public boolean autoRetryPending;
    /**
     * URL the current WebView was last asked to load. createWebView sets it to the tracking URL
     * and loadFallbackUrl sets it to the raw URL. A renderer-loss rebuild reloads this value, and
     * trackLoadingPage falls back from it when it is empty.
     */
    public String            currentUrl;

    // === 计数与入口信息 ===
    public int retryCount;
    /**
     * Counts createWebView calls. Zero marks the coming creation as "initial" and any higher value
     * marks it as "rebuild".
     */
    public int              initialLoadCount;
    public WebFileChooser fileChooser;
    public final String             initialUrl;
    public final LaunchInfo               launchInfo;

    // 传给 JS 桥的处理器
    public final ArrayList<Object> bridgeHandlers;
    /**
     * Callback for the full-screen custom view currently shown, kept so hideFullScreenCustomView
     * can report the hide. It is null when no custom view is active.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Construction order matters. pageTracker must exist before domainSwitcher, which binds its
     * trackDomainSwitch. domainSwitcher must exist before webViewSession and webClient, which bind
     * its methods. webClient, chromeClient and webViewBuilder must all exist before createWebView,
     * because that method reads them back through the builder. A null initialUrl, navigator,
     * mapper or file chooser fails immediately in the Intrinsics checks.
     */
    public WebScreenModel(Context context, String initialUrl, AppNavigator appNavigator, RouteMapper routeMapper, WebFileChooser initialWebFileChooser) {
        Intrinsics.checkNotNullParameter(initialUrl, "initialUrl");
        Intrinsics.checkNotNullParameter(appNavigator, "appNavigator");
        Intrinsics.checkNotNullParameter(routeMapper, "routeMapper");
        Intrinsics.checkNotNullParameter(initialWebFileChooser, "initialWebFileChooser");
        this.initialUrl = initialUrl;
        this.appNavigator = appNavigator;
        this.routeMapper = routeMapper;
        this.retryCountFlow = StateFlowKt.MutableStateFlow(0);
        this.currentUrl = initialUrl;
        this.fileChooser = initialWebFileChooser;
        this.fullScreenStateReader = FlowKt.asStateFlow(this.fullScreenState);
        this.retryCountReader = FlowKt.asStateFlow(this.retryCountFlow);
        this.bridgeHandlers = new ArrayList<>();

        // 创建功能 handler
        this.bridgeHandler = new BackInterceptHandler(
                context,
                ViewModelKt.getViewModelScope(this),
                new U3.ModelLambda(this, 1));
        this.launchInfo = new LaunchInfo(context, initialUrl);
        this.webViewFactory = new WebViewFactory(
                ViewModelKt.getViewModelScope(this),
                new U3.ModelLambda(this, 15),
                new U3.ModelLambda(this, 2),
                new U3.ModelLambda(this, 3),
                new U3.ModelLambda(this, 4),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 7),
                new U3.ModelLambda(this, 5));
        // The trace-properties reference passed here builds a new JSONObject per call through
        // webTraceProperties, so the tracker's events carry the same launch facts as the model's
        // own analytics.
        this.pageTracker = new PageTracker(
                ViewModelKt.getViewModelScope(this),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 10),
                new U3.RetryCountLambda(this, 1));

        // 创建域名切换器 handler
        this.domainSwitcher = new DomainSwitcher(
                ViewModelKt.getViewModelScope(this),
                new C.DomainConfigLambda(15),
                new C.DomainConfigLambda(16),
                new U3.ModelLambda(this, 6),
                new C1.DelayLambda(2, null),
                new MethodRef3(3, this, WebScreenModel.class, "logWebViewSnapshot",
                        "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 3),
                new MethodRef1(1, this, WebScreenModel.class, "loadFallbackUrl", "loadFallbackUrl(Ljava/lang/String;)V", 0, 0, 6),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "showDomainSwitchLoading", "showDomainSwitchLoading()V", 0, 0, 3),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "showUnknownLoadError", "showUnknownLoadError()V", 0, 0, 4),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "showNetworkError", "showNetworkError()V", 0, 0, 5),
                new N.TrackDomainSwitchRef(2, pageTracker, PageTracker.class, "trackDomainSwitch",
                        "trackDomainSwitch(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 1),
                new MethodRef1(1, this, WebScreenModel.class, "rebuildForDomainSwitch",
                        "rebuildForDomainSwitch(Ljava/lang/String;)V", 0, 0, 5));

        // 创建 WebView 会话 handler
        CoroutineScope sessionScope = ViewModelKt.getViewModelScope(this);
        // The session gets both the raw initialUrl and the launchInfo built from it. sessionScope
        // is kept in a local because the startup guard at the end of the constructor is launched
        // in the same scope.
        this.webViewSession = new WebViewSession(
                sessionScope,
                initialUrl,
                launchInfo,
                pageTracker,
                new U3.ModelLambda(this, 8),
                new U3.ModelLambda(this, 9),
                new U3.ModelLambda(this, 10),
                new MethodRef3(3, this, WebScreenModel.class, "logWebViewSnapshot",
                        "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 4),
                new MethodRef1(1, domainSwitcher, DomainSwitcher.class, "shouldSwitchDomainForFailedUrl",
                        "shouldSwitchDomainForFailedUrl(Ljava/lang/String;)Z", 0, 0, 7),
                new webbridge.MethodRef0(0, domainSwitcher, DomainSwitcher.class, "switchCurrentDomain",
                        "switchCurrentDomain()V", 0, 0, 9),
                new MethodRef1(1, this, WebScreenModel.class, "onSilentRebuildRequested",
                        "onSilentRebuildRequested(Ljava/lang/String;)V", 0, 0, 8),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onWhiteScreenErrorRequested",
                        "onWhiteScreenErrorRequested(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 8));

        // 创建 Web 客户端 handler
        this.webClient = new WebClient(new WebClientCallbacks(
                new U3.ModelLambda(this, 11),
                new U3.ModelLambda(this, 12),
                new MethodRef3(3, this, WebScreenModel.class, "logWebViewSnapshot",
                        "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 1),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onWebPageStarted",
                        "onWebPageStarted(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 3),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onWebPageFinished",
                        "onWebPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 4),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onWebPageCommitVisible",
                        "onWebPageCommitVisible(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 5),
                new R0.MethodRef2(2, domainSwitcher, DomainSwitcher.class, "handleLoadError",
                        "handleLoadError(Ljava/lang/String;I)V", 0, 0, 6),
                new MethodRef3(3, this, WebScreenModel.class, "onMainFrameLoadError",
                        "onMainFrameLoadError(Ljava/lang/String;ILjava/lang/String;)V", 0, 0, 2),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onMainFrameHttpError",
                        "onMainFrameHttpError(Ljava/lang/String;I)V", 0, 0, 7),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onWebSslError",
                        "onWebSslError(Ljava/lang/String;Ljava/lang/Integer;)V", 0, 0, 2),
                new MethodRef4(4, this, WebScreenModel.class, "onWebRenderProcessGone",
                        "onWebRenderProcessGone(Landroid/webkit/WebView;Ljava/lang/Boolean;Ljava/lang/Integer;Z)V", 0, 0)));
        // WebClient gets the same AppNavigator that createWebView later installs into each JS
        // bridge.
        this.webClient.navigator = appNavigator;

        // 创建 Chrome 客户端 handler
        this.chromeClient = new ChromeClient(new ChromeCallbacks(
                new MethodRef3(3, this, WebScreenModel.class, "logWebViewSnapshot",
                        "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 0),
                new MethodRef1(1, this, WebScreenModel.class, "onWebProgressChanged", "onWebProgressChanged(I)V", 0, 0, 4),
                new R0.MethodRef2(2, this, WebScreenModel.class, "onShowFullScreenCustomView",
                        "onShowFullScreenCustomView(Landroid/view/View;Landroid/webkit/WebChromeClient$CustomViewCallback;)V", 0, 0, 1),
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "onHideFullScreenCustomView",
                        "onHideFullScreenCustomView()V", 0, 0, 2),
                new B4.FileChooserLambda(14, this)));

        // 创建 Web View 构建器
        this.webViewBuilder = new WebViewBuilder(
                context,
                appNavigator,
                this.bridgeHandlers,
                this.bridgeHandler,
                new U3.ModelLambda(this, 13),
                new U3.ModelLambda(this, 14),
                this.pageTracker,
                this.launchInfo,
                new webbridge.MethodRef0(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 8));

        // 创建首个 WebView
        this.webView = createWebView(initialUrl);

        // 打印启动入口快照
        Log.i("webTrace", "WebScreenModel.init initialUrl=" + initialUrl
                + " entrySource=" + this.launchInfo.entrySource
                + " entryRoute=" + this.launchInfo.entryRoute
                + " entryRawRoute=" + this.launchInfo.entryRawRoute
                + " entryRouteReason=" + this.launchInfo.entryRouteReason
                + " entryFlags=" + this.launchInfo.entryFlags
                + " processAgeMs=" + this.launchInfo.processAgeMs
                + " lastTopUrl=" + this.launchInfo.lastTopUrl
                + " highRisk=" + this.launchInfo.highRisk
                + " recentRendererGone=" + this.launchInfo.recentRendererGone
                + " recentRendererGoneAgeMs=" + this.launchInfo.recentRendererGoneAgeMs);

        // 仅对高风险且尚未恢复过的启动调度白屏守护
        if (!this.launchInfo.highRisk) {
            // Launches that are not high risk get no guard. The log records the launch facts
            // behind that decision.
            Log.i("webTrace", "startupBlankGuard skip reason=notHighRisk"
                    + " entrySource=" + this.launchInfo.entrySource
                    + " processAgeMs=" + this.launchInfo.processAgeMs
                    + " lastTopUrl=" + this.launchInfo.lastTopUrl
                    + " recentRendererGone=" + this.launchInfo.recentRendererGone
                    + " recentRendererGoneAgeMs=" + this.launchInfo.recentRendererGoneAgeMs);
            return;
        }
        // A "_wr=1" marker in the URL, matched case-sensitively, means this launch is already a
        // recovery load, so a second guard is not scheduled for it.
        if (StringsKt.contains(initialUrl, "_wr=1", false)) {
            Log.i("webTrace", "startupBlankGuard skip reason=alreadyRecovered"
                    + " initialUrl=" + initialUrl);
            return;
        }
        // The delay written to this log is a fixed text. The guard coroutine receives no delay
        // argument from this call.
        Log.i("webTrace", "startupBlankGuard schedule delayMs=3500"
                + " entrySource=" + this.launchInfo.entrySource
                + " entryRoute=" + this.launchInfo.entryRoute
                + " entryFlags=" + this.launchInfo.entryFlags
                + " processAgeMs=" + this.launchInfo.processAgeMs
                + " lastTopUrl=" + this.launchInfo.lastTopUrl
                + " recentRendererGone=" + this.launchInfo.recentRendererGone
                + " recentRendererGoneAgeMs=" + this.launchInfo.recentRendererGoneAgeMs);

        // The guard receives the session generation as it stands now. rebuildWebView increments
        // that counter, so the captured value identifies the WebView instance the guard was
        // launched for.
        BuildersKt.launch(sessionScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new StartupBlankGuard(webViewSession.generation, this.webViewSession, null));
    }

    /**
     * Builds a new JSONObject of launch facts on every call, so callers can add stage keys without
     * affecting one another. Null raw route, route reason and last top URL become "", and a
     * missing renderer-gone age becomes -1. For example, a launch with no recorded renderer loss
     * yields recent_renderer_gone_age_ms=-1. A JSONException from put is rethrown unchecked
     * through sneakyThrow.
     */
    public static final JSONObject webTraceProperties(WebScreenModel model) {
        try {
            LaunchInfo launchInfo = model.launchInfo;
            JSONObject o = new JSONObject();

            o.put("entry_source", launchInfo.entrySource);
            o.put("entry_route", launchInfo.entryRoute);
            o.put("entry_raw_route", launchInfo.entryRawRoute != null ? launchInfo.entryRawRoute : "");
            o.put("entry_route_reason", launchInfo.entryRouteReason != null ? launchInfo.entryRouteReason : "");
            o.put("entry_flags", launchInfo.entryFlags);
            o.put("process_age_ms", launchInfo.processAgeMs);
            o.put("initial_url", launchInfo.initialUrl);
            o.put("last_top_url", launchInfo.lastTopUrl != null ? launchInfo.lastTopUrl : "");
            o.put("is_high_risk_startup", launchInfo.highRisk);
            o.put("has_recent_renderer_gone", launchInfo.recentRendererGone);
            Long rendererGoneAgeMs = launchInfo.recentRendererGoneAgeMs;
            o.put("recent_renderer_gone_age_ms", rendererGoneAgeMs != null ? rendererGoneAgeMs.longValue() : -1L);
            o.put("webview_version", launchInfo.webViewVersion);
            return o;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Logs one line describing the view's current, original and history URLs, progress and
     * attachment, and then queues a second log through the view. A null view logs only the stage
     * and extra, while a null stage or extra fails the Intrinsics check.
     */
    public static void logWebViewSnapshot(String stage, WebView view, String extra) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(extra, "extra");
        if (view == null) {
            Log.i("webTrace", stage + " view=null " + extra);
            return;
        }
        String historyUrl = null;
        try {
            // Reading the back-forward list can throw. Any exception here leaves historyUrl null,
            // which is then logged as "history=null" instead of aborting the snapshot.
            WebHistoryItem item = view.copyBackForwardList().getCurrentItem();
            if (item != null) {
                historyUrl = item.getUrl();
            }
        } catch (Exception ignored) {
            // 忽略历史记录获取异常
        }
        long timestamp = System.currentTimeMillis();
        String currentUrl = view.getUrl();
        String originalUrl = view.getOriginalUrl();
        int progress = view.getProgress();
        boolean attached = view.isAttachedToWindow();

        StringBuilder logMsg = new StringBuilder();
        logMsg.append(stage);
        logMsg.append(" ts=").append(timestamp);
        logMsg.append(" url=").append(currentUrl);
        logMsg.append(" original=").append(originalUrl);
        logMsg.append(" history=").append(historyUrl);
        logMsg.append(" progress=").append(progress);
        logMsg.append(" attached=").append(attached);
        logMsg.append(" extra=").append(extra);

        Log.i("webTrace", logMsg.toString());

        // view.post runs the follow-up later on the view's thread, after the values above were
        // captured, so the two lines describe the view at different moments.
        view.post(new E4.PostedSnapshotLog(5, view, stage));
    }

    /**
     * Creates and wires a new AppWebView, starts loading the tracked form of loadUrl and updates
     * bridgeManager and currentUrl. Four webview_instance_lifecycle events bracket the work:
     * create_start, native_webview_created, load_url_before and load_url_after. The caller must
     * store the returned view, as the constructor and rebuildWebView do.
     */
    public final AppWebView createWebView(String loadUrl) {
        try {
            int createdCount = initialLoadCount;
            String reason;
            // initialLoadCount is bumped before anything can fail, so a failed first creation
            // still makes the next attempt report "rebuild".
            if (createdCount == 0) {
                reason = "initial";
            } else {
                reason = "rebuild";
            }
            createdCount++;
            initialLoadCount = createdCount;
            WebViewBuilder builder = webViewBuilder;
            BackInterceptHandler interceptHandler = (BackInterceptHandler) builder.bridgeHandler;
            Intrinsics.checkNotNullParameter(loadUrl, "loadUrl");
            webbridge.MethodRef0 traceProperties = (webbridge.MethodRef0) builder.traceProperties;
            // traceProperties is invoked again for each stage because every call yields a new
            // object. Reusing one object would leak stage keys into later events.
            JSONObject createStart = (JSONObject) traceProperties.invoke();
            createStart.put("stage", "create_start");
            createStart.put("load_url", loadUrl);
            createStart.put("reason", reason);
            Analytics.track("webview_instance_lifecycle", createStart);
            AppWebView created = new AppWebView(builder.context);
            // The identity hash lets the analytics events of one instance be matched with each
            // other and with the old/new hashes that rebuildWebView records.
            int webViewHash = System.identityHashCode(created);
            JSONObject nativeCreated = (JSONObject) traceProperties.invoke();
            nativeCreated.put("stage", "native_webview_created");
            nativeCreated.put("load_url", loadUrl);
            nativeCreated.put("reason", reason);
            nativeCreated.put("webview_hash", webViewHash);
            Analytics.track("webview_instance_lifecycle", nativeCreated);
            created.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The clients are read back from the model held by the builder's source objects, so
            // every WebView is given the model's single webClient and chromeClient instances.
            created.setWebViewClient(((U3.ModelLambda) builder.webClientSource).model.webClient);
            created.getJsBridgeManager().navigator = (AppNavigator) builder.navigator;
            JsBridgeManager jsBridgeManager = created.getJsBridgeManager();
            // The bridge receives the builder's handler list, which the constructor filled from
            // this.bridgeHandlers.
            ArrayList handlers = (ArrayList) builder.bridgeHandlers;
            jsBridgeManager.handlers = handlers;
            // The three bridge hooks are bound to the same BackInterceptHandler for every WebView,
            // so intercept state is held there and not in the WebView being replaced.
            created.getJsBridgeManager().interceptHandler = new MethodRef3(3, interceptHandler, BackInterceptHandler.class, "setIntercept",
                    "setIntercept(ZLjava/lang/String;Ljava/lang/Long;)Ljava/util/Map;", 0, 0, 5);
            created.getJsBridgeManager().clearHandler = new webbridge.MethodRef0(0, interceptHandler, BackInterceptHandler.class, "clear",
                    "clear()Ljava/util/Map;", 0, 0, 11);
            created.getJsBridgeManager().exitConfirmHandler = new MethodRef1(1, interceptHandler, BackInterceptHandler.class, "confirmExitApp",
                    "confirmExitApp(Ljava/lang/String;)Z", 0, 0, 9);
            JsBridgeManager createdBridgeManager = created.getJsBridgeManager();
            created.setWebChromeClient(((U3.ModelLambda) builder.chromeClientSource).model.chromeClient);
            // The URL is normalized first and then passed to the page tracker. The tracker's
            // result, not loadUrl, is what gets loaded and stored.
            String normalizedUrl = UrlNormalizer.normalize(loadUrl);
            String trackUrl = ((PageTracker) builder.pageTracker).trackUrl(normalizedUrl);
            // A null tracking URL is treated as an uninitialized property and ends creation with
            // an exception before anything is loaded.
            if (trackUrl == null) {
                Intrinsics.throwUninitializedPropertyAccessException("trackUrl");
                throw null;
            }
            JSONObject beforeLoad = (JSONObject) traceProperties.invoke();
            beforeLoad.put("stage", "load_url_before");
            beforeLoad.put("load_url", loadUrl);
            beforeLoad.put("normalized_url", normalizedUrl);
            beforeLoad.put("track_url", trackUrl);
            beforeLoad.put("reason", reason);
            beforeLoad.put("webview_hash", webViewHash);
            Analytics.track("webview_instance_lifecycle", beforeLoad);
            LaunchInfo info = (LaunchInfo) builder.launchInfo;
            Log.i("webTrace", "initialLoad initialUrl=" + loadUrl
                    + " normalizedUrl=" + normalizedUrl
                    + " trackUrl=" + trackUrl
                    + " entrySource=" + info.entrySource
                    + " entryRoute=" + info.entryRoute
                    + " entryRawRoute=" + info.entryRawRoute
                    + " entryRouteReason=" + info.entryRouteReason
                    + " entryFlags=" + info.entryFlags
                    + " processAgeMs=" + info.processAgeMs
                    + " lastTopUrl=" + info.lastTopUrl
                    + " highRisk=" + info.highRisk
                    + " recentRendererGone=" + info.recentRendererGone
                    + " recentRendererGoneAgeMs=" + info.recentRendererGoneAgeMs
                    + " webViewVersion=" + info.webViewVersion);
            // loadUrl returns before the page loads, so load_url_after only marks that the request
            // was issued. Page start and finish arrive later through the webClient callbacks.
            created.loadUrl(trackUrl);
            JSONObject afterLoad = (JSONObject) traceProperties.invoke();
            afterLoad.put("stage", "load_url_after");
            afterLoad.put("load_url", loadUrl);
            afterLoad.put("normalized_url", normalizedUrl);
            afterLoad.put("track_url", trackUrl);
            afterLoad.put("reason", reason);
            afterLoad.put("webview_hash", webViewHash);
            Analytics.track("webview_instance_lifecycle", afterLoad);
            if (createdBridgeManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bridgeManager");
                throw null;
            }
            // These fields are assigned only after loading has begun, so a failure earlier in the
            // method leaves the previous bridgeManager and currentUrl in place.
            bridgeManager = createdBridgeManager;
            currentUrl = trackUrl;
            return created;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Clears the stored callback and the full-screen view from the state. notifyCallback decides
     * whether the callback's onCustomViewHidden is called: rebuildWebView passes true,
     * onHideFullScreenCustomView passes false. When neither a view nor a callback is present, the
     * method only nulls the field.
     */
    public final void hideFullScreenCustomView(boolean notifyCallback) {
        WebChromeClient.CustomViewCallback callback = this.customViewCallback;
        // The field is cleared before any other step, so a repeated call finds no callback and
        // cannot notify it twice.
        this.customViewCallback = null;
        MutableStateFlow<WebScreenState> stateFlow = this.fullScreenState;
        // 仅在存在全屏视图或回调时清除全屏状态
        if (stateFlow.getValue().customView != null || callback != null) {
            WebScreenState expected;
            WebScreenState state;
            // The compareAndSet loop retries until no other writer changed the state between the
            // read and the write, so a concurrent progress or status update is not overwritten by
            // a stale copy.
            do {
                expected = stateFlow.getValue();
                state = expected;
                Intrinsics.checkNotNullParameter(state, "$this$setState");
            } while (!stateFlow.compareAndSet(expected, WebScreenState.copy(state, 0.0f, false, null, false, null, 15)));

            if (notifyCallback) {
                Object callbackResult;
                if (callback != null) {
                    try {
                        callback.onCustomViewHidden();
                        callbackResult = Unit.INSTANCE;
                    } catch (Throwable th) {
                        callbackResult = Results.failure(th);
                    }
                } else {
                    callbackResult = null;
                }
                // A throwing callback is logged as a warning and swallowed, so a faulty custom
                // view cannot abort a rebuild that started with this call.
                Throwable callbackError = Results.exceptionOrNull(callbackResult);
                if (callbackError != null) {
                    Log.w("webTrace", "hideFullScreenCustomView callback failed: " + callbackError.getMessage(), callbackError);
                }
            }
        }
    }

    /**
     * Sends paired loading analytics. true records a start time and a loading_page_view event, and
     * false sends loading_page_duration in seconds. The start time lives in the tracker, so only
     * one start is open at a time.
     */
    public final void trackLoadingPage(boolean pendingMessage) {
        try {
            String url = currentUrl;
            // An empty currentUrl falls back to the WebView's URL and then to initialUrl, so the
            // event always has a URL to normalize.
            if (url.length() == 0) {
                url = this.webView.getUrl();
                if (url == null) {
                    url = initialUrl;
                }
            }
            String normalized = UrlNormalizer.normalize(url);
            PageTracker tracker = pageTracker;

            if (pendingMessage) {
                Intrinsics.checkNotNullParameter(normalized, "url");
                // A start that is already open is kept. A second page start before the finish does
                // not reset the timer.
                if (tracker.loadingStartMs != null) {
                    return;
                }
                tracker.loadingStartMs = System.currentTimeMillis();
                JSONObject props = tracker.baseProperties();
                props.put("trace_id", tracker.traceId);
                props.put("url", normalized);
                PageTracker.track("loading_page_view", props);
            } else {
                Intrinsics.checkNotNullParameter(normalized, "url");
                Long startTime = tracker.loadingStartMs;
                // A finish with no recorded start sends nothing, for example a page finished
                // callback after the start was already consumed.
                if (startTime == null) {
                    return;
                }
                long start = startTime;
                tracker.loadingStartMs = null;

                long durationMs = System.currentTimeMillis() - start;
                // A wall-clock change can make the difference negative, and it is then clamped to
                // zero.
                if (durationMs < 0) {
                    durationMs = 0;
                }

                // For example, a start at 1000 ms and a finish at 3500 ms gives 2500 ms, which is
                // sent as stay_duration 2.5.
                double durationSec = durationMs / 1000.0d;
                JSONObject props = tracker.baseProperties();
                props.put("trace_id", tracker.traceId);
                props.put("url", normalized);
                props.put("stay_duration", durationSec);
                PageTracker.track("loading_page_duration", props);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces the current WebView with one loading targetUrl. The steps are: close any full
     * screen, reset the factory, trace the old view, invalidate the session, create the new view,
     * increment the retry counter, then tear down the old view asynchronously. The old view is
     * kept in a local until the teardown coroutine receives it.
     */
    public final void rebuildWebView(String targetUrl, String reason) {
        try {
            // Passing true notifies the custom-view callback, because the view that owns the
            // full-screen content is about to be discarded.
            hideFullScreenCustomView(true);
            WebView old = this.webView;
            webViewFactory.reset();
            int retryCount = this.retryCount;
            // The old view's URL, original URL and progress are read before the replacement, so
            // the "requested" event describes the view being discarded.
            Intrinsics.checkNotNullParameter(old, "oldWebView");
            Intrinsics.checkNotNullParameter(targetUrl, "targetUrl");
            JSONObject traceData = webTraceProperties(this);
            traceData.put("stage", "requested");
            traceData.put("reason", reason);
            traceData.put("target_url", targetUrl);
            traceData.put("old_webview_hash", System.identityHashCode(old));
            String oldUrl = old.getUrl();
            traceData.put("old_url", oldUrl == null ? "" : oldUrl);
            String oldOriginalUrl = old.getOriginalUrl();
            traceData.put("old_original_url", oldOriginalUrl != null ? oldOriginalUrl : "");
            traceData.put("old_progress", old.getProgress());
            traceData.put("retry_count", retryCount);
            Analytics.track("webview_rebuild", traceData);
            WebViewSession session = this.webViewSession;
            session.loadStarted = false;
            session.loadFinished = false;
            // Resetting the load flags and bumping the generation before createWebView lets the
            // session treat work tied to the earlier generation as belonging to the old view.
            session.generation++;

            autoRetryPending = false;
            pendingLoad = false;
            Log.i("webTrace", "rebuildWebView reason=" + reason + " oldHash=" + System.identityHashCode(old) + " target=" + targetUrl);

            // createWebView increments initialLoadCount, so its own lifecycle events report reason
            // "rebuild" here.
            AppWebView newWebView = this.webView = createWebView(targetUrl);
            // This value is read before the increment below, so the new_webview_created event
            // carries the count from before this rebuild. For example, a first rebuild reports
            // retry_count 0 and leaves retryCount at 1.
            int newRetryCount = this.retryCount;
            traceData = webTraceProperties(this);
            traceData.put("stage", "new_webview_created");
            traceData.put("reason", reason);
            traceData.put("target_url", targetUrl);
            traceData.put("old_webview_hash", System.identityHashCode(old));
            traceData.put("new_webview_hash", System.identityHashCode(newWebView));
            traceData.put("retry_count", newRetryCount);
            Analytics.track("webview_rebuild", traceData);

            MutableStateFlow<Integer> flow;
            Integer value;
            do {
                flow = retryCountFlow;
            } while (!flow.compareAndSet(value = flow.getValue(), value + 1));
            this.retryCount = flow.getValue();

            // 在主线程上处理旧 WebView
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            U3.ModelLambda onOldWebViewHandled = new U3.ModelLambda(this, 7);
            webbridge.MethodRef0 traceProperties = new webbridge.MethodRef0(0, this, WebScreenModel.class, "webTraceProperties",
                    "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 6);
            // The teardown gets the old view, the reason and target for its trace, and a callback
            // on this model. Launching it in the ViewModel scope means it is cancelled with the
            // model.
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                    new webhandler.OldWebViewTeardown(old, traceProperties, reason, targetUrl, onOldWebViewHandled, null));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Loads into the existing WebView without a rebuild. currentUrl is updated first, so a later
     * renderer-loss rebuild reloads the fallback and not the failed URL.
     */
    public final void loadFallbackUrl(String url) {
        currentUrl = url;
        webView.loadUrl(url);
    }

    /**
     * These three setters only change the load status that observers read. Loading itself is not
     * touched.
     */
    public final void showDomainSwitchLoading() {
        setLoadStatus(LoadStatus.SWITCHING_DOMAIN);
    }

    public final void showNetworkError() {
        setLoadStatus(LoadStatus.NETWORK_ERROR);
    }

    public final void showUnknownLoadError() {
        setLoadStatus(LoadStatus.UNKNOWN_ERROR);
    }

    /**
     * Named entry points let domainSwitcher and webViewSession request a rebuild while the reason
     * recorded in analytics stays fixed per caller.
     */
    public final void rebuildForDomainSwitch(String url) {
        rebuildWebView(url, "domain_switch");
    }

    public final void onSilentRebuildRequested(String url) {
        rebuildWebView(url, "startup_blank");
    }

    /**
     * The white-screen path shows an error and does not rebuild, unlike onSilentRebuildRequested.
     */
    public final void onWhiteScreenErrorRequested(String url, String reason) {
        Log.w("webTrace", "whiteScreenError url=" + url + " reason=" + reason);
        showUnknownLoadError();
    }

    public final void onWebPageStarted(WebView view, String url) {
        // Callbacks from any view other than the current one, such as an old view still shutting
        // down, are ignored so they cannot mark the new session as started.
        if (view != webView) {
            return;
        }
        webViewSession.loadStarted = true;
        trackLoadingPage(true);
        setLoadStatus(LoadStatus.LOADING);
    }

    public final void onWebPageFinished(WebView view, String url) {
        // Unlike onWebPageStarted, this method does not compare view with webView.
        webViewSession.loadFinished = true;
        trackLoadingPage(false);
        WebScreenState state = fullScreenState.getValue();
        // An error shown for this load stays.
        LoadStatus status = state.loadStatus == LoadStatus.NETWORK_ERROR || state.loadStatus == LoadStatus.UNKNOWN_ERROR
                ? state.loadStatus : LoadStatus.LOADED;
        // The back-availability value passed to the copy comes from the finished view's canGoBack.
        fullScreenState.setValue(WebScreenState.copy(state, 0f, false, status, view.canGoBack(), null, 19));
        // The finished URL is saved against the builder's context through
        // LaunchInfo.saveLastTopUrl.
        LaunchInfo.saveLastTopUrl(webViewBuilder.context, url);
    }

    public final void onWebPageCommitVisible(WebView view, String url) {
        logWebViewSnapshot("onPageCommitVisible", view, url);
    }

    /**
     * Main-frame and HTTP errors are only tracked here. Any status change for them is left to
     * domainSwitcher.handleLoadError, which the web client also calls.
     */
    public final void onMainFrameLoadError(String url, int code, String description) {
        trackWebError("webview_main_frame_error", url, "error_code", code, "description", description);
    }

    public final void onMainFrameHttpError(String url, int status) {
        trackWebError("webview_http_error", url, "status_code", status);
    }

    /**
     * An SSL error is both tracked and shown as an unknown load error.
     */
    public final void onWebSslError(String url, Integer error) {
        trackWebError("webview_ssl_error", url, "ssl_error", error);
        showUnknownLoadError();
    }

    public final void onWebRenderProcessGone(WebView view, Boolean didCrash, Integer priority, boolean handled) {
        // The next launch reads this as a recent renderer loss.
        LaunchInfo.saveRendererGone(webViewBuilder.context, System.currentTimeMillis());
        // The WebView whose renderer is gone is rebuilt on currentUrl with reason
        // "render_process_gone". The didCrash, priority and handled arguments are not used.
        rebuildWebView(currentUrl, "render_process_gone");
    }

    public final void onWebProgressChanged(int progress) {
        WebScreenState state = fullScreenState.getValue();
        // Converts percent to a fraction and sets the flag while loading is incomplete. For
        // example, 45 gives 0.45 and true, while 100 gives 1.0 and false.
        fullScreenState.setValue(WebScreenState.copy(state, progress / 100f, progress < 100, null, false, null, 28));
    }

    public final void onShowFullScreenCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customViewCallback = callback;
        // The callback is stored before the state update, so an observer reacting to the new view
        // can already rely on hideFullScreenCustomView finding it.
        fullScreenState.setValue(WebScreenState.copy(fullScreenState.getValue(), 0f, false, null, false, view, 15));
    }

    public final void onHideFullScreenCustomView() {
        hideFullScreenCustomView(false);
    }

    private void setLoadStatus(LoadStatus status) {
        // Load-status changes go through one setter, so the error, switching and loading paths all
        // update the state in the same way.
        fullScreenState.setValue(WebScreenState.copy(fullScreenState.getValue(), 0f, false, status, false, null, 27));
    }

    // Tracks a failed load with the trace properties, the URL and the name/value pairs given.
    private void trackWebError(String event, String url, Object... fields) {
        try {
            JSONObject props = webTraceProperties(this);
            props.put("url", url);
            // fields is read as key/value pairs. For example, ("error_code", -2, "description",
            // "x") puts error_code=-2 and description="x", visiting i = 0 and 2.
            for (int i = 0; i < fields.length; i += 2) {
                props.put((String) fields[i], fields[i + 1]);
            }
            Analytics.track(event, props);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The unchecked cast makes the compiler accept rethrowing a checked exception, such as
     * JSONException, without declaring it. The method never returns, and callers write "throw
     * sneakyThrow(th)" only to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
