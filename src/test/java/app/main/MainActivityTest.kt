/*
 * Starts MainActivity against an ApiStub, checks the first loaded URL, and checks that back
 * presses go to the page once it has asked to intercept them.
 */
package app.main

import api.ApiStub
import app.config.DomainConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheStartPageAndHandsBackToAnInterceptingPage() {
        val api = ApiStub(0, false)
        System.setProperty("api.base.url", api.url())
        // DomainConfig is process-wide, so it is reset to the first domain in case another test
        // moved it.
        DomainConfig.currentDomain = DomainConfig.domains[0]
        val activity = AppLauncher.start()
        val model = activity.webScreenModel!!
        val view = shadowOf(model.webView)
        assertEquals("${activity.viewModel.startUrl.value}?trace_id=${model.pageTracker.traceId}", view.lastLoadedUrl)
        model.webView.jsBridgeManager.postMessage("""{"method":"setBackIntercept"}""")
        activity.onBackPressed()
        // The activity stays open and the page's onAppBack hook is evaluated instead.
        assertFalse(activity.isFinishing)
        assertEquals("window.onAppBack && window.onAppBack()", view.lastEvaluatedJavascript)
        api.stop()
    }
}
