package sh.dass.theirsroom.parse

import kotlinx.serialization.json.Json
import sh.dass.theirsroom.model.RoomSchemaFile

/**
 * Decodes a Room schema export. Keys the model does not list are ignored; a document without
 * `database` throws.
 */
object SchemaParser {
    private val json = Json { ignoreUnknownKeys = true }

    fun parse(text: String): RoomSchemaFile = json.decodeFromString(RoomSchemaFile.serializer(), text)
}
