/*
 * Runs the real MainActivity under Robolectric and prints its status, start URL, the URL its
 * WebView loaded and every recorded analytics event; with no api.base.url set it starts an ApiStub
 * for the run and stops it afterwards. Other tests reuse start().
 */
package app.main

import android.os.Looper
import api.ApiStub
import cn.thinkingdata.analytics.TDAnalytics
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start under Robolectric (the host here), outside the test run: mvn -q test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val api = if (System.getProperty("api.base.url") == null) ApiStub(0, false) else null
        api?.let { System.setProperty("api.base.url", it.url()) }
        val activity = start()
        println("status: ${activity.viewModel.uiState.value.status}")
        println("start URL: ${activity.viewModel.startUrl.value}")
        println("WebView loaded: ${shadowOf(activity.webScreenModel!!.webView).lastLoadedUrl}")
        TDAnalytics.events.forEach { println("event: $it") }
        api?.stop()
    }

    companion object {
        /** Builds MainActivity and idles the main looper until its page shows. */
        fun start(): MainActivity {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Up to 500 rounds of idling the main looper with 10 ms sleeps, about five seconds,
            // let background work post its results before the WebView must have a parent.
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (activity.webScreenModel?.webView?.parent != null) return activity
                Thread.sleep(10)
            }
            error("the page did not show")
        }
    }
}
