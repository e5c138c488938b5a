@file:JvmName("i_2")

package B4

fun X(text: CharSequence, other: CharSequence, ignoreCase: Boolean) = text.contains(other, ignoreCase)
