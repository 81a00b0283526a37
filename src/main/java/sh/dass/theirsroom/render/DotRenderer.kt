/*
 * Builds a Graphviz DOT digraph as one string. It writes the graph, node and edge defaults first.
 * Then it writes one HTML-table node per entity with a row per column, and one single-row node per
 * view. Last, it writes one edge per relationship from RelationshipResolver.resolve. Edges attach
 * to column ports, so entity ids and port names are both built with sanitizeIdentifier and must
 * agree with the endpoints built for edges. The title uses quoted-string escaping; table, column
 * and affinity text inside labels uses HTML entity escaping.
 */
package sh.dass.theirsroom.render

import sh.dass.theirsroom.model.RoomDatabase

/**
 * Renders the schema as a Graphviz DOT document using HTML-like table labels
 * and port-level edges (so each relationship lands on the exact column row).
 */
class DotRenderer : SchemaRenderer {
    override val fileExtension: String = "dot"

    override fun render(db: RoomDatabase, title: String): String = buildString {
        appendLine("digraph \"${escape(title)}\" {")
        appendLine("    rankdir=LR;")
        appendLine("    graph [label=\"${escape(title)}\", labelloc=t, fontsize=20, fontname=\"Helvetica\"];")
        appendLine("    node [shape=none, fontname=\"Helvetica\"];")
        appendLine("    edge [fontname=\"Helvetica\", fontsize=10];")

        for (entity in db.entities) {
            // The node id for an entity is the same sanitized name used before the ':' in edge
            // endpoints.
            val id = entity.tableName.sanitizeIdentifier()
            appendLine("    $id [label=<")
            appendLine("        <table border=\"0\" cellborder=\"1\" cellspacing=\"0\" cellpadding=\"4\">")
            appendLine("            <tr><td colspan=\"2\" bgcolor=\"#4a6da7\"><font color=\"white\"><b>${htmlEscape(entity.tableName)}</b></font></td></tr>")
            for (field in entity.fields) {
                // Each column of a composite primary key is tested separately, so every key column
                // is shown bold.
                val isPk = field.columnName in entity.primaryKey.columnNames
                val name = htmlEscape(field.columnName)
                val label = if (isPk) "<b>$name</b> \uD83D\uDD11" else name
                // This port name must equal the port part of the edge endpoints built below, or
                // the edge cannot land on this row.
                val portName = field.columnName.sanitizeIdentifier()
                // Key columns never show NN, even when notNull is true; the bold name and marker
                // stand in for it.
                val notNull = if (field.notNull && !isPk) " NN" else ""
                appendLine("            <tr><td port=\"$portName\" align=\"left\">$label</td><td align=\"left\">${htmlEscape(field.affinity)}$notNull</td></tr>")
            }
            appendLine("        </table>>];")
        }

        for (view in db.views) {
            appendLine("    ${view.viewName.sanitizeIdentifier()} [label=<")
            appendLine("        <table border=\"0\" cellborder=\"1\" cellspacing=\"0\" cellpadding=\"4\">")
            appendLine("            <tr><td bgcolor=\"#7a7a7a\"><font color=\"white\"><b>${htmlEscape(view.viewName)} (VIEW)</b></font></td></tr>")
            appendLine("        </table>>];")
        }

        for (rel in RelationshipResolver.resolve(db)) {
            // Only the first column on each side picks the port, so a two-column key's edge lands
            // on the row of its first column.
            val childPort =
                "${rel.childTable.sanitizeIdentifier()}:${rel.columns.first().sanitizeIdentifier()}"
            val parentPort =
                "${rel.parentTable.sanitizeIdentifier()}:${rel.referencedColumns.first().sanitizeIdentifier()}"

            // crow's foot at the child (many) side; ring at the parent side when optional.
            val tail = if (rel.childAtMostOne) "odot" else "crow"
            val head = if (rel.parentOptional) "odot" else "none"
            val label = escape(RelationshipResolver.label(rel))
            // dir=both is needed for Graphviz to draw arrowtail at the child end as well as
            // arrowhead at the parent end.
            appendLine("    $childPort -> $parentPort [label=\"$label\", dir=both, arrowtail=$tail, arrowhead=$head];")
        }

        appendLine("}")
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b becomes a\"b.
     */
    private fun escape(s: String): String =
        s.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * '&' is replaced first so the entities made for '<' and '>' are not escaped a second time:
     * a<b becomes a&lt;b.
     */
    private fun htmlEscape(s: String): String =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
