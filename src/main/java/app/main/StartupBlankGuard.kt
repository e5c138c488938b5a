package app.main

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import webhandler.WebViewSession

/** The startup blank guard: waits 3500 ms, then lets the session check the page of [generation]. */
class StartupBlankGuard(
    private val generation: Int,
    private val session: WebViewSession,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cancelling the scope during the delay skips the check.
        delay(3500)
        session.checkBlank(generation)
    }
}
