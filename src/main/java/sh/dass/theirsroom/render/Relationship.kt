package sh.dass.theirsroom.render

/**
 * A foreign-key relationship between two entities, derived from the entity model.
 *
 * [childAtMostOne] is normally false: zero or more of the child's rows may point at
 * one parent. It is true only when the child's key is already unique (e.g. it *is*
 * the primary key) or uniquely indexed, so at most one such row can exist.
 */
data class Relationship(
    val childTable: String,
    val parentTable: String,
    val columns: List<String>,
    val referencedColumns: List<String>,
    val onDelete: String,
    /** At least one of the FK columns isn't declared NOT NULL, so the parent row is optional. */
    val parentOptional: Boolean,
    /** The child's key is unique — at most one child row per parent row. */
    val childAtMostOne: Boolean,
)
