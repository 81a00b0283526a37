/*
 * Runs the visualizeRoomSchema task on the sample export in a temporary project and checks each
 * output format by lines it must contain. It also checks the task group, the output path, the
 * error for an unknown format, and how the output tree follows the schemas folder. The render
 * helper writes the export to schemas/AppDatabase/1.json, sets the format, runs the task and reads
 * AppDatabase/1 with the given extension. The output path therefore mirrors the export's path
 * below schemas, with only the extension swapped. assertLines compares whole lines, so indentation
 * and quoting must match exactly.
 */
package sh.dass.theirsroom

import java.io.File

import org.gradle.api.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class VisualizeRoomSchemaTaskTest {
    @TempDir
    lateinit var dir: File

    /**
     * Exports go under schemas in the project folder, the folder the plugin falls back to when
     * nothing else is set.
     */
    private fun writeSchema(path: String, text: String = sampleSchema) = dir.writeFile("schemas/$path", text)

    private fun Project.render(format: String, extension: String): String {
        writeSchema("AppDatabase/1.json")
        extensions.getByType(TheirsroomExtension::class.java).format.set(format)
        // The !! fails the test if the task found no schema files and produced no output folder.
        return visualize()!!.resolve("AppDatabase/1.$extension").readText()
    }

    private fun assertLines(text: String, vararg lines: String) =
        lines.forEach { assertTrue(it in text.lines(), "missing line <$it> in\n$text") }

    @Test
    fun `html is the default and writes a self-contained page`() {
        writeSchema("AppDatabase/1.json")
        val project = theirsroomProject(dir)
        assertEquals("documentation", project.tasks.getByName("visualizeRoomSchema").group)

        val page = project.visualize()!!.resolve("AppDatabase/1.html")
        // With nothing configured, output lands under build/reports/theirsroom in the project
        // folder.
        assertEquals(dir.resolve("build/reports/theirsroom/AppDatabase/1.html"), page)
        val html = page.readText()
        assertTrue("<title>AppDatabase 1 (schema v1)</title>" in html)
        // The Mermaid source is embedded as a quoted string literal, with newlines written as \n
        // escapes and the title block placed before erDiagram.
        assertTrue("\"---\\ntitle: AppDatabase 1 (schema v1)\\n---\\nerDiagram\\n    teams {" in html)
        assertTrue("globalThis[\"mermaid\"]" in html)
        // Checks that no {{ text is left in the last script block of the page.
        assertFalse("{{" in html.substringAfterLast("<script>"))
    }

    /**
     * team_id is nullable, so the parent end is o| (zero or one); the child end }o allows many,
     * and the label names CASCADE.
     */
    @Test
    fun `mermaid diagram`() = assertLines(
        theirsroomProject(dir).render("mermaid", "mmd"),
        "title: AppDatabase 1 (schema v1)",
        "    teams {",
        "        text name \"not null\"",
        "        integer id PK",
        "        text email UK \"not null\"",
        "        integer team_id FK",
        "    user_names[\"user_names (VIEW)\"]",
        "    users }o--o| teams : \"team_id → id (CASCADE)\"",
    )

    /**
     * Not-null columns get NN after their type; the edge runs from the child's team_id port to the
     * parent's id port, with a crow at the tail and odot at the optional parent's head.
     */
    @Test
    fun `dot diagram`() = assertLines(
        theirsroomProject(dir).render("dot", "dot"),
        "digraph \"AppDatabase 1 (schema v1)\" {",
        "            <tr><td port=\"id\" align=\"left\"><b>id</b> \uD83D\uDD11</td><td align=\"left\">INTEGER</td></tr>",
        "            <tr><td port=\"email\" align=\"left\">email</td><td align=\"left\">TEXT NN</td></tr>",
        "            <tr><td port=\"team_id\" align=\"left\">team_id</td><td align=\"left\">INTEGER</td></tr>",
        "    users:team_id -> teams:id [label=\"team_id → id (CASCADE)\", dir=both, arrowtail=crow, arrowhead=odot];",
    )

    /**
     * A leading * marks id and email, while team_id, nullable in the other formats, has no mark.
     */
    @Test
    fun `plantuml diagram`() = assertLines(
        theirsroomProject(dir).render("plantuml", "puml"),
        "entity \"teams\" as teams {",
        "  * id : INTEGER <<PK>>",
        "  * email : TEXT",
        "  team_id : INTEGER",
        "entity \"user_names (VIEW)\" as user_names",
        "users }o--o| teams : team_id → id (CASCADE)",
    )

    @Test
    fun `an unknown format fails with the valid ones`() {
        // Any Exception is accepted here, because only the message anywhere in the cause chain
        // matters.
        val failure = assertThrows<Exception> { theirsroomProject(dir).render("svg", "svg") }
        // The cause chain is walked so the message matches at whatever depth it was thrown.
        val messages = generateSequence<Throwable>(failure) { it.cause }.map { it.message }
        assertTrue(messages.any { it == "Unknown theirsroom format 'svg'. Valid values: html, mermaid, dot, plantuml" })
    }

    @Test
    fun `non-exports are skipped, folders mirrored, and diagrams of removed exports deleted`() {
        writeSchema("AppDatabase/1.json")
        // Editing the version text makes a second export whose title must report schema v2.
        writeSchema("AppDatabase/2.json", sampleSchema.replace("\"version\": 1", "\"version\": 2"))
        writeSchema("nested/Other/1.json")
        // This JSON has no database key, so it is not a Room export and gets no diagram.
        writeSchema("settings.json", """{"name": "not a Room export"}""")
        val project = theirsroomProject(dir)
        project.extensions.getByType(TheirsroomExtension::class.java).format.set("mermaid")

        val out = project.visualize()!!
        // The nested folder is mirrored as nested/Other, and settings.json is absent from the
        // output.
        assertEquals(setOf("AppDatabase/1.mmd", "AppDatabase/2.mmd", "nested/Other/1.mmd"), out.filesBelow())
        assertTrue("title: AppDatabase 2 (schema v2)" in out.resolve("AppDatabase/2.mmd").readText())

        // Running the task again after deleting export 2 removes its diagram and keeps the others.
        dir.resolve("schemas/AppDatabase/2.json").delete()
        project.visualize()
        assertEquals(setOf("AppDatabase/1.mmd", "nested/Other/1.mmd"), out.filesBelow())
    }
}
