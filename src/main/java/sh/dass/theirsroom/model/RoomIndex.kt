package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * One index of an entity; absent keys take these defaults.
 */
@Serializable
data class RoomIndex(
    val unique: Boolean = false,
    val columnNames: List<String> = emptyList(),
)
