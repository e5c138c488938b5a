@file:JvmName("Results")

package app.main

/** Kotlin's Result.failure for Java callers, boxed as a Result. */
fun failure(throwable: Throwable): Any = Result.failure<Unit>(throwable)

/** The throwable of a failed Result, else null. */
fun exceptionOrNull(result: Any?): Throwable? = (result as? Result<*>)?.exceptionOrNull()
