package app.util

object PathJoiner {
    /** Joins with one slash between; a null [part] gives [base]. */
    fun join(base: String, part: String?): String =
        if (part == null) base else base.trimEnd('/') + "/" + part.trimStart('/')
}
