@file:JvmName("n_2")

package f4

@JvmField
val a = Unit
