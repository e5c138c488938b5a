/*
 * Drives WebScreenModel on a plain Robolectric Activity, calling its WebClient and ChromeClient
 * directly and reading the full-screen state, the shadow WebView and the recorded analytics
 * events. Tests cover the first load, the startup blank guard, rebuilds, domain switching on
 * errors, page-event tracking, fullscreen views, file choosing, bridge messages and renderer loss.
 */
package app.main

import android.app.*
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.*
import android.webkit.WebChromeClient.FileChooserParams
import app.config.DomainConfig
import cn.thinkingdata.analytics.TDAnalytics
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import navigation.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import webhandler.*

@RunWith(RobolectricTestRunner::class)
class WebScreenModelTest {
    private val home = "https://www.example.com/"
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        DomainConfig.currentDomain = "www.example.com"
        TDAnalytics.events.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun create(url: String = home) =
        WebScreenModel(activity, url, AppNavigator(activity), RouteMapper(), WebFileChooser(activity))

    private val WebScreenModel.state get() = fullScreenStateReader.value

    // Each recorded event reads "name {json}"; the name and one space are cut off and the rest
    // parsed.
    private fun events(name: String) =
        TDAnalytics.events.filter { it.startsWith("$name ") }.map { JSONObject(it.substring(name.length + 1)) }

    // Advances the main looper by ms milliseconds, running tasks that fall due, which steps
    // through the model's delays.
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    // getUrl returns the given URL and every other call returns true, so isForMainFrame is true
    // and the error counts as a main-frame failure.
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
        if (m.name == "getUrl") Uri.parse(url) else true
    } as WebResourceRequest

    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    // The spaced, scheme-less URL is trimmed and given https before trace_id is added; the first
    // lifecycle event comes before the WebView exists, so only the later three carry its identity
    // hash, and a rebuild's first event is the fifth overall.
    @Test
    fun firstWebViewLoadsTheTrackedUrl() {
        val model = create(" www.example.com/home ")
        val tracked = "https://www.example.com/home?trace_id=${model.pageTracker.traceId}"
        assertEquals(tracked, shadowOf(model.webView).lastLoadedUrl)
        val lifecycle = events("webview_instance_lifecycle")
        assertEquals(listOf("create_start", "native_webview_created", "load_url_before", "load_url_after"), lifecycle.map { it.get("stage") })
        assertEquals(setOf("initial"), lifecycle.map { it.get("reason") }.toSet())
        assertEquals(setOf(System.identityHashCode(model.webView)), lifecycle.drop(1).map { it.get("webview_hash") }.toSet())
        model.rebuildWebView(model.currentUrl, "test")
        assertEquals("rebuild", events("webview_instance_lifecycle")[4].get("reason"))
    }

    @Test
    fun startupBlankGuardReloadsThenSwitchesDomainThenGivesUp() {
        LaunchInfo.saveRendererGone(activity, System.currentTimeMillis())
        val model = create()
        idle(3500)
        assertEquals(1, model.retryCount)
        assertTrue(model.currentUrl.startsWith("$home?trace_id=") && model.currentUrl.endsWith("&_wr=1"))
        idle(3500)
        assertEquals("www.example.net", Uri.parse(model.currentUrl).host)
        idle(3500)
        assertEquals(LoadStatus.UNKNOWN_ERROR, model.state.loadStatus)
    }

    // The finished page's guard skips because its load finished; the rebuilt model's retryCount of
    // 1 comes from the rebuild alone, as its older-generation guard skips.
    @Test
    fun startupBlankGuardLeavesFinishedOrRebuiltPages() {
        LaunchInfo.saveRendererGone(activity, System.currentTimeMillis())
        val finished = create()
        finished.webClient.onPageStarted(finished.webView, home, null)
        finished.webClient.onPageFinished(finished.webView, home)
        val rebuilt = create()
        rebuilt.rebuildWebView(home, "test")
        idle(3500)
        assertEquals(0, finished.retryCount)
        assertEquals(1, rebuilt.retryCount)
    }

    // The new view gets the same WebViewClient and bridge handler list and the load flags reset,
    // while the old view is destroyed only once the main looper runs the teardown.
    @Test
    fun rebuildSwapsInANewWebViewAndDestroysTheOld() {
        val model = create()
        val old = model.webView
        model.webViewSession.loadStarted = true
        model.pendingLoad = true
        model.rebuildWebView(model.currentUrl, "test")
        assertNotSame(old, model.webView)
        assertSame(model.webClient, shadowOf(model.webView).webViewClient)
        assertSame(model.bridgeHandlers, model.webView.jsBridgeManager.handlers)
        assertEquals(1, model.retryCount)
        assertFalse(model.webViewSession.loadStarted || model.pendingLoad)
        idle(0)
        assertTrue(shadowOf(old).wasDestroyCalled())
        assertEquals("old_webview_destroyed", events("webview_rebuild")[2].get("stage"))
    }

    @Test
    fun mainFrameErrorsSwitchDomainFallBackOrShowErrors() {
        val model = create()
        model.webClient.onReceivedError(model.webView, request(home + "x"), error(-1))
        assertEquals(LoadStatus.SWITCHING_DOMAIN, model.state.loadStatus)
        assertEquals("www.example.net", events("domain_switch")[0].get("to_domain"))
        idle(300)
        assertTrue(shadowOf(model.webView).lastLoadedUrl.startsWith("https://www.example.net/x?trace_id="))
        val net = request("https://www.example.net/x")
        model.webClient.onReceivedError(model.webView, net, error(WebViewClient.ERROR_TIMEOUT))
        assertEquals(LoadStatus.NETWORK_ERROR, model.state.loadStatus)
        model.webClient.onReceivedError(model.webView, net, error(WebViewClient.ERROR_FILE))
        assertEquals(LoadStatus.UNKNOWN_ERROR, model.state.loadStatus)
        model.webClient.onReceivedError(model.webView, request("https://cdn.other.test/"), error(-1))
        assertEquals("https://www.example.net/", shadowOf(model.webView).lastLoadedUrl)
    }

    // Repeated starts and finishes count once, a WebView other than the current one changes
    // nothing, and progress 40 maps to 0.4.
    @Test
    fun pageEventsTrackLoadingOnceAndIgnoreStaleViews() {
        val model = create()
        val view = model.webView
        model.webClient.onPageStarted(view, home, null)
        model.webClient.onPageStarted(view, home, null)
        model.webClient.onPageStarted(WebView(activity), home, null)
        assertEquals(LoadStatus.LOADING, model.state.loadStatus)
        assertEquals(1, events("loading_page_view").size)
        model.chromeClient.onProgressChanged(view, 40)
        assertEquals(0.4f, model.state.progress, 0.001f)
        assertTrue(model.state.progressVisible)
        model.webClient.onPageFinished(view, home)
        model.webClient.onPageFinished(view, home)
        assertEquals(LoadStatus.LOADED, model.state.loadStatus)
        assertEquals(1, events("loading_page_duration").filter { it.getDouble("stay_duration") >= 0 }.size)
    }

    // Two hides call the page's callback once, and a callback that throws still leaves no custom
    // view.
    @Test
    fun fullscreenViewShowsAndHidesWithOneCallback() {
        val model = create()
        var hidden = 0
        val video = View(activity)
        model.chromeClient.onShowCustomView(video) { hidden++ }
        assertSame(video, model.state.customView)
        model.hideFullScreenCustomView(true)
        model.hideFullScreenCustomView(true)
        assertNull(model.state.customView)
        assertEquals(1, hidden)
        model.chromeClient.onShowCustomView(video) { throw IllegalStateException("page failed") }
        model.hideFullScreenCustomView(true)
        assertNull(model.state.customView)
    }

    // The chooser returns true and starts the params' own intent, and an OK result with data
    // reaches the page as a one-element array.
    @Test
    fun fileChooserResultReachesThePage() {
        val model = create()
        var chosen: Array<Uri>? = null
        val pick = Intent(Intent.ACTION_GET_CONTENT)
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = pick
        }
        assertTrue(model.chromeClient.onShowFileChooser(model.webView, { chosen = it }, params))
        assertSame(pick, shadowOf(activity).nextStartedActivityForResult.intent)
        val file = Uri.parse("content://docs/1")
        model.fileChooser.onResult(Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), chosen)
    }

    // setBackIntercept sends back presses to onAppBack until cleared; openUrl starts an activity
    // for tel:123; confirmExitApp finishes the activity after the positive button; an added
    // handler answers ping, and an unknown method replies ok false.
    @Test
    fun bridgeMessagesReachTheirHandlersAndAnswerJson() {
        val model = create()
        val bridge = model.webView.jsBridgeManager
        fun post(method: String, params: String = "{}") = JSONObject(bridge.postMessage("""{"method":"$method","params":$params}"""))
        assertTrue(post("setBackIntercept", """{"message":"m"}""").getJSONObject("result").getBoolean("enabled"))
        assertTrue(model.bridgeHandler.handleBack())
        assertEquals("window.onAppBack && window.onAppBack()", shadowOf(model.webView).lastEvaluatedJavascript)
        post("clearBackIntercept")
        assertFalse(model.bridgeHandler.handleBack())
        post("openUrl", """{"url":"tel:123"}""")
        assertEquals("tel:123", shadowOf(activity).nextStartedActivity.dataString)
        post("confirmExitApp", """{"message":"leave?"}""")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(activity.isFinishing)
        model.bridgeHandlers.add({ method: String, _: JSONObject -> if (method == "ping") "pong" else null })
        assertEquals("pong", post("ping").get("result"))
        assertFalse(post("nope").getBoolean("ok"))
    }

    // The loss is reported handled, the rebuilt view reloads the same URL, and the saved loss
    // marks the next LaunchInfo high risk.
    @Test
    fun renderProcessGoneIsSavedAndRebuildsOnTheCurrentUrl() {
        val model = create()
        val old = model.webView
        val url = model.currentUrl
        assertTrue(model.webClient.onRenderProcessGone(old, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }))
        assertNotSame(old, model.webView)
        assertEquals(url, shadowOf(model.webView).lastLoadedUrl)
        assertTrue(LaunchInfo(activity, home).highRisk)
    }
}
