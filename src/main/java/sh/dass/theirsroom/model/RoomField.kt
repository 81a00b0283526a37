/*
 * Serializable record mapping a field path to a column with affinity, nullability and default.
 */
package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

@Serializable
data class RoomField(
    val fieldPath: String = "",
    val columnName: String,
    val affinity: String = "TEXT",
    val notNull: Boolean = false,
    val defaultValue: String? = null
)
