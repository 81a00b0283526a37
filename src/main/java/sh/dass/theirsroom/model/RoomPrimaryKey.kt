package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * An entity's primary key; a missing `columnNames` decodes as empty.
 */
@Serializable
data class RoomPrimaryKey(
    val columnNames: List<String> = emptyList(),
)
