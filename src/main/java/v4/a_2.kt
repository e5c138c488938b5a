@file:JvmName("a_2")

package v4

fun x(throwable: Throwable): Any = Result.failure<Unit>(throwable)
