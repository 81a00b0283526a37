/*
 * Writes a PlantUML ER diagram: a header with the title and layout settings, then one entity block
 * per table, then one empty entity per view, then crow's-foot connectors for resolved
 * relationships. Each entity has a quoted display name and a sanitized alias, and connectors refer
 * to the aliases. Within a table, primary-key columns come first, then a divider, then the
 * remaining columns.
 */
package sh.dass.theirsroom.render

import sh.dass.theirsroom.model.RoomDatabase

/**
 * Renders the schema as a PlantUML Entity-Relationship diagram using the
 * `entity` keyword (IE crow's-foot notation).
 */
class PlantUmlRenderer : SchemaRenderer {
    override val fileExtension: String = "puml"

    override fun render(db: RoomDatabase, title: String): String = buildString {
        appendLine("@startuml")
        appendLine("title ${title.replace("\n", " ")}")
        appendLine("hide circle")
        appendLine("skinparam linetype ortho")
        appendLine()

        for (entity in db.entities) {
            appendLine("entity \"${entity.tableName}\" as ${entity.tableName.sanitizeIdentifier()} {")
            // partition keeps the original field order inside each group.
            val (pk, rest) = entity.fields.partition { it.columnName in entity.primaryKey.columnNames }
            for (field in pk) {
                // Key columns always get the '*' mandatory mark, whatever their notNull value.
                appendLine("  * ${field.columnName} : ${field.affinity} <<PK>>")
            }
            // The divider appears only when both groups have fields, so a table with no key or
            // only key columns has none.
            if (pk.isNotEmpty() && rest.isNotEmpty()) appendLine("  --")
            for (field in rest) {
                // Among non-key columns, '*' marks not-null columns only.
                val nullMark = if (field.notNull) "* " else ""
                appendLine("  ${nullMark}${field.columnName} : ${field.affinity}")
            }
            appendLine("}")
            appendLine()
        }

        for (view in db.views) {
            appendLine("entity \"${view.viewName} (VIEW)\" as ${view.viewName.sanitizeIdentifier()}")
            appendLine()
        }

        for (rel in RelationshipResolver.resolve(db)) {
            // The cardinality mapping matches the Mermaid renderer: child end "|o" or "}o", parent
            // end "o|" or "||".
            val left = if (rel.childAtMostOne) "|o" else "}o"
            val right = if (rel.parentOptional) "o|" else "||"
            appendLine(
                "${rel.childTable.sanitizeIdentifier()} $left--$right ${rel.parentTable.sanitizeIdentifier()} : ${RelationshipResolver.label(rel)}"
            )
        }

        appendLine("@enduml")
    }
}
