@file:JvmName("b_2")

package W0

import D4.w_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

fun o(viewModel: ViewModel): w_2 = object : w_2 {
    override val coroutineContext = viewModel.viewModelScope.coroutineContext
}
