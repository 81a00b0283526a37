/*
 * Maps user-facing format ids to renderers. Each constant holds a factory, so renderer() builds a
 * new renderer on every call.
 */
package sh.dass.theirsroom.render

enum class OutputFormat(
    val id: String,
    private val rendererFactory: () -> SchemaRenderer,
) {
    HTML("html", { HtmlRenderer() }),
    MERMAID("mermaid", { MermaidRenderer() }),
    DOT("dot", { DotRenderer() }),
    PLANTUML("plantuml", { PlantUmlRenderer() });

    fun renderer(): SchemaRenderer = rendererFactory()

    companion object {
        /** Parses a user-supplied format id, throwing on anything we don't support. */
        fun parse(value: String): OutputFormat =
            entries.find { it.id.equals(value.trim(), ignoreCase = true) }
                ?: throw IllegalArgumentException(
                    "Unknown theirsroom format '$value'. Valid values: ${entries.joinToString(", ") { it.id }}"
                )
    }
}
