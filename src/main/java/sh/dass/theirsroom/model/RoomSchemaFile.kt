package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * The wrapping structure used in Room's schema `.json` export:
 *
 * ```json
 * {
 *   "formatVersion": 1,
 *   "database": { ... }
 * }
 * ```
 *
 * `formatVersion` defaults to 1 when absent.
 */
@Serializable
data class RoomSchemaFile(
    val formatVersion: Int = 1,
    val database: RoomDatabase,
)
