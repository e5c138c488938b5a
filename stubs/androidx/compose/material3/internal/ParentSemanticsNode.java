// Stand-in for Compose Material3's internal ParentSemanticsNode (not served here): an empty type.
package androidx.compose.material3.internal;

public class ParentSemanticsNode {
}
