/*
 * Builds one Relationship per foreign key of every entity, deriving optionality and uniqueness
 * from the child's fields, primary key and indices, and formats edge labels.
 */
package sh.dass.theirsroom.render

import sh.dass.theirsroom.model.RoomDatabase

object RelationshipResolver {

    fun resolve(db: RoomDatabase): List<Relationship> =
        db.entities.flatMap { child ->
            child.foreignKeys.map { fk ->
                val fkCols = fk.columns.toSet()
                // One nullable FK column makes the parent optional.
                val parentOptional = child.fields.any {
                    it.columnName in fkCols && !it.notNull
                }
                val childAtMostOne =
                    child.primaryKey.columnNames.toSet() == fkCols ||
                        child.indices.any { it.unique && it.columnNames.toSet() == fkCols }
                Relationship(
                    childTable = child.tableName,
                    parentTable = fk.table,
                    columns = fk.columns,
                    referencedColumns = fk.referencedColumns,
                    onDelete = fk.onDelete,
                    parentOptional = parentOptional,
                    childAtMostOne = childAtMostOne,
                )
            }
        }

    /** `child_col → parent_col` pairs, with the ON DELETE action appended unless it is NO ACTION. */
    fun label(rel: Relationship): String {
        // zip stops at the shorter list, so [a, b] with [x, y] gives "a → x, b → y".
        val cols = rel.columns.zip(rel.referencedColumns).joinToString(", ") { (child, parent) -> "$child → $parent" }
        return if (rel.onDelete != "NO ACTION") "$cols (${rel.onDelete})" else cols
    }
}
