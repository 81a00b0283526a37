/*
 * Serializable record of a version, identity hash, entities, views and setup query strings.
 */
package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * Only version is required when decoding; omitted fields fall back to empty values.
 */
@Serializable
data class RoomDatabase(
    val version: Int,
    val identityHash: String = "",
    val entities: List<RoomEntity> = emptyList(),
    val views: List<RoomView> = emptyList(),
    val setupQueries: List<String> = emptyList(),
)
