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
