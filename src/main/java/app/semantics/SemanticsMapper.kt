package app.semantics

import androidx.compose.material3.internal.ParentSemanticsNode
import text.StringHolder

/** Converts a raw value; [kind] selects the conversion. */
class SemanticsMapper(@JvmField val kind: Int) : (Any?) -> Any {
    /**
     * A null rawValue throws a NullPointerException for every kind; kind 0 throws even after the
     * cast succeeds.
     */
    override fun invoke(rawValue: Any?): Any {
        return when (kind) {
            0 -> {
                // A null or non-ParentSemanticsNode value fails this cast first.
                rawValue as ParentSemanticsNode
                // Even a non-null value cannot be used here, so the conversion always fails.
                throw ClassCastException()
            }
            else -> StringHolder((rawValue as String?)!!)
        }
    }
}
