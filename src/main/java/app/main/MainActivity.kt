/*
 * Waits until the view model's UI state carries a StatusState, then builds a WebScreenModel for
 * the start URL and keeps the content view on the fullscreen custom view when one is set,
 * otherwise on the model's WebView. Back presses try the model's bridge handler first, then
 * WebView history, then finish the Activity.
 */
package app.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.config.DomainConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.AppNavigator
import navigation.RouteMapper
import webhandler.WebFileChooser

/** The start: runs the startup, then shows the page in a WebScreenModel's WebView. */
class MainActivity : Activity() {
    lateinit var viewModel: MainViewModel
    var webScreenModel: WebScreenModel? = null
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = MainViewModel(application)
        scope.launch {
            // first suspends until a StatusState arrives; a ChallengeState or a null status keeps
            // it waiting.
            viewModel.uiState.first { it.status is StatusState }
            // An empty start URL falls back to the root of DomainConfig.currentDomain.
            val url = viewModel.startUrl.value.ifEmpty { "https://${DomainConfig.currentDomain}/" }
            val model = WebScreenModel(this@MainActivity, url, AppNavigator(this@MainActivity), RouteMapper(), WebFileChooser(this@MainActivity))
            webScreenModel = model
            // A rebuild raises the retry count, so the new WebView is shown too.
            combine(model.fullScreenStateReader, model.retryCountReader) { state, _ ->
                state.customView ?: model.webView
            }.distinctUntilChanged().collect { view: View -> setContentView(view) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val model = webScreenModel
        when {
            model == null -> super.onBackPressed()
            model.bridgeHandler.handleBack() -> Unit
            model.webView.canGoBack() -> model.webView.goBack()
            else -> finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the file chooser whatever their request code; when no model exists yet
        // they are dropped.
        webScreenModel?.fileChooser?.onResult(resultCode, data)
    }

    override fun onDestroy() {
        // Cancelling stops both the startup wait and the view collection along with the Activity.
        scope.cancel()
        super.onDestroy()
    }
}
