/*
 * Pins SemanticsMapper's behaviour by kind: kind 0 throws ClassCastException for a node or a
 * string, while kind 3 wraps a string in a StringHolder and throws NullPointerException on null.
 */
package app.semantics

import androidx.compose.material3.internal.ParentSemanticsNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import text.StringHolder

class SemanticsMapperTest {
    @Test
    fun kindZeroAlwaysFailsOthersHoldTheString() {
        assertThrows(ClassCastException::class.java) { SemanticsMapper(0)(ParentSemanticsNode()) }
        assertThrows(ClassCastException::class.java) { SemanticsMapper(0)("text") }
        assertEquals("text", (SemanticsMapper(3)("text") as StringHolder).value)
        assertThrows(NullPointerException::class.java) { SemanticsMapper(3)(null) }
    }
}
