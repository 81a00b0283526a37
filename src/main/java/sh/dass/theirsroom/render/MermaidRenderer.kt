/*
 * Emits Mermaid erDiagram text in order: a front-matter title block, one attribute block per
 * entity, and one named node line per view. It ends with one relationship line per resolved
 * relationship. Each attribute line holds the lowercased affinity, the sanitized column name, any
 * key tags, and an optional quoted constraint note. Double quotes in notes and labels become
 * single quotes, since both are written inside double quotes.
 */
package sh.dass.theirsroom.render

import sh.dass.theirsroom.model.RoomDatabase

/**
 * Renders the schema as MermaidJS `erDiagram` text.
 */
class MermaidRenderer : SchemaRenderer {
    override val fileExtension: String = "mmd"

    override fun render(db: RoomDatabase, title: String): String = buildString {
        appendLine("---")
        // Newlines are flattened to spaces so the title stays on one front-matter line.
        appendLine("title: ${title.replace("\n", " ")}")
        appendLine("---")
        appendLine("erDiagram")

        for (entity in db.entities) {
            // These sets are built once per entity, so each field needs only membership checks.
            val foreignKeyColumns = entity.foreignKeys.flatMap { it.columns }.toSet()
            val uniqueColumns = entity.indices
                .filter { it.unique }
                .flatMap { it.columnNames }
                .toSet()
            appendLine("    ${entity.tableName.sanitizeIdentifier()} {")
            for (field in entity.fields) {
                val keys = mutableListOf<String>()
                // Tags add up: a key column that is also in a foreign key and a unique index gets
                // "PK,FK,UK".
                if (field.columnName in entity.primaryKey.columnNames) keys += "PK"
                if (field.columnName in foreignKeyColumns) keys += "FK"
                if (field.columnName in uniqueColumns) keys += "UK"
                val constraints = buildList {
                    // The not null note is left off key columns; a column with default 0 gets
                    // "default 0".
                    if (field.notNull && field.columnName !in entity.primaryKey.columnNames) add("not null")
                    field.defaultValue?.let { add("default $it") }
                }.joinToString(", ").replace("\"", "'")

                val type = field.affinity.lowercase()
                append("        $type ${field.columnName.sanitizeIdentifier()}")
                if (keys.isNotEmpty()) append(" ${keys.joinToString(",")}")
                if (constraints.isNotEmpty()) append(" \"$constraints\"")
                appendLine()
            }
            appendLine("    }")
        }

        for (view in db.views) {
            appendLine("    ${view.viewName.sanitizeIdentifier()}[\"${view.viewName} (VIEW)\"]")
        }

        for (rel in RelationshipResolver.resolve(db)) {
            // The left end sits at the child: "|o" means zero or one, "}o" zero or more. The right
            // end sits at the parent: "o|" means zero or one, "||" exactly one.
            val left = if (rel.childAtMostOne) "|o" else "}o"
            val right = if (rel.parentOptional) "o|" else "||"
            val label = RelationshipResolver.label(rel).replace("\"", "'")
            appendLine("    ${rel.childTable.sanitizeIdentifier()} $left--$right ${rel.parentTable.sanitizeIdentifier()} : \"$label\"")
        }
    }
}
