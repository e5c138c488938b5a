@file:JvmName("o_2")

package I4

import kotlinx.coroutines.Dispatchers

@JvmField
val a = Dispatchers.Main
