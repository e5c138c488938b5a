/*
 * Wraps one String, exposed to Java as a public final field.
 */
package text

class StringHolder(@JvmField val value: String)
