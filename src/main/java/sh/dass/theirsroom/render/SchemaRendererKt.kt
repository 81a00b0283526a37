@file:JvmName("SchemaRendererKt")

package sh.dass.theirsroom.render

/** Replaces every character outside `[A-Za-z0-9_]` with an underscore. */
fun sanitizeIdentifier(name: String): String =
    name.replace(Regex("[^A-Za-z0-9_]"), "_")
