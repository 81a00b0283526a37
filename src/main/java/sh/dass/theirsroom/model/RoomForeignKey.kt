package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * One foreign key of an entity; only the referenced table is required when decoding.
 */
@Serializable
data class RoomForeignKey(
    val table: String,
    val columns: List<String> = emptyList(),
    val referencedColumns: List<String> = emptyList(),
    val onDelete: String = "NO ACTION",
)
