@file:OptIn(ExperimentalForInheritanceCoroutinesApi::class)

package G4

import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A MutableStateFlow; [f] is its compareAndSet. */
class M_2(flow: MutableStateFlow<Any?>) : MutableStateFlow<Any?> by flow {
    fun f(expect: Any?, update: Any?): Boolean = compareAndSet(expect, update)
}

object D_2 {
    @JvmStatic
    fun b(value: Any?): M_2 = M_2(MutableStateFlow(value))
}

/** Read-only view of a [M_2]. */
class y_2(flow: M_2, @Suppress("UNUSED_PARAMETER") job: Job?) : StateFlow<Any?> by flow
