package D4

import K4.e
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

interface w_2 : CoroutineScope

object z_2 {
    /** launch; a null [context] adds none. */
    @JvmStatic
    fun p(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, block = block)
}

object I_2 {
    @JvmField
    val a = e()
}
