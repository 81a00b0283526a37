package sh.dass.theirsroom.render

import sh.dass.theirsroom.model.RoomDatabase

/**
 * Turns a RoomDatabase into a single text document in one output format.
 */
interface SchemaRenderer {
    /** File extension for the rendered output. */
    val fileExtension: String

    fun render(db: RoomDatabase, title: String): String
}

/** Replaces every character outside `[A-Za-z0-9_]` with an underscore. */
fun String.sanitizeIdentifier(): String =
    replace(Regex("[^A-Za-z0-9_]"), "_")
