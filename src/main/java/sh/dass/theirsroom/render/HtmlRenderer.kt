package sh.dass.theirsroom.render

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import sh.dass.theirsroom.model.RoomDatabase

/**
 * Renders a self-contained HTML page: the diagram source is the Mermaid
 * renderer's output, embedded as JSON into `template.html` together with
 * an inlined, vendored Mermaid build.
 */
class HtmlRenderer : SchemaRenderer {
    override val fileExtension: String = "html"

    private val mermaidRenderer = MermaidRenderer()

    override fun render(db: RoomDatabase, title: String): String {
        val template = resource("template.html")
        val mermaidJs = resource("mermaid.min.js")
        // Inline data must not terminate its enclosing <script> element early.
        check("</script" !in mermaidJs) {
            "vendored mermaid.min.js contains '</script' and cannot be inlined"
        }

        val source = mermaidRenderer.render(db, title)
        // JSON quoting can still leave '</script' in the text, so the encoded string is checked
        // again before it is inlined.
        val sourceJson = Json.encodeToString(String.serializer(), source)
        check("</script" !in sourceJson) {
            "diagram source contains '</script' and cannot be inlined"
        }

        // The vendored script is substituted last, so its own text is never searched for the other
        // placeholders.
        return template
            .replace("{{TITLE}}", htmlEscape(title))
            .replace("{{MERMAID_SOURCE_JSON}}", sourceJson)
            .replace("{{MERMAID_JS}}", mermaidJs)
    }

    private fun resource(name: String): String {
        // The path is absolute from the classpath root. A missing resource fails the whole render
        // rather than producing a partial page.
        val stream = javaClass.getResourceAsStream("/sh/dass/theirsroom/$name")
            ?: error("missing plugin resource $name")
        return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    private fun htmlEscape(s: String): String =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
