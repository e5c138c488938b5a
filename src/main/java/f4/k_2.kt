@file:JvmName("k_2")

package f4

fun a(result: Any?): Throwable? = (result as? Result<*>)?.exceptionOrNull()
