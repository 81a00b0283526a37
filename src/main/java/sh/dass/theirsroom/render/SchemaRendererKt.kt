@file:JvmName("SchemaRendererKt")

package sh.dass.theirsroom.render

/** Replaces every character outside `[A-Za-z0-9_]` with an underscore. */
fun String.sanitizeIdentifier(): String =
    replace(Regex("[^A-Za-z0-9_]"), "_")
