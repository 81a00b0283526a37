/*
 * Describes one table's schema as serializable data: its name, creation SQL, columns, primary key,
 * indices and foreign keys.
 */
package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * Only tableName is required, and any property left out when deserializing takes its empty
 * default.
 */
@Serializable
data class RoomEntity(
    val tableName: String,
    val createSql: String = "",
    val fields: List<RoomField> = emptyList(),
    val primaryKey: RoomPrimaryKey = RoomPrimaryKey(),
    val indices: List<RoomIndex> = emptyList(),
    val foreignKeys: List<RoomForeignKey> = emptyList(),
)
