/*
 * Holds one view's name and its creation SQL, read from schema JSON.
 */
package sh.dass.theirsroom.model

import kotlinx.serialization.Serializable

/**
 * Input JSON may omit createSql, in which case the default applies.
 */
@Serializable
data class RoomView(
    val viewName: String,
    val createSql: String = "",
)
