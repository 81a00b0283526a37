/*
 * Tests how the plugin chooses its schema folder: entries of the room extension first, then KSP's
 * room.schemaLocation argument, then a schemas folder in the project. A theirsroom schemaDirectory
 * that is set explicitly overrides that last fallback. Each candidate folder gets a copy of the
 * sample export named after the folder itself, so the one diagram file written, for example
 * roomAll.mmd, shows which folder was read. The diagrams helper returns null when the task found
 * no schema files.
 */
package sh.dass.theirsroom

import java.io.File

import androidx.room.gradle.RoomExtension
import com.google.devtools.ksp.gradle.KspExtension
import org.gradle.api.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SchemaLocationDetectorTest {
    /**
     * JUnit supplies a fresh temporary folder for each test, and it serves as the project folder.
     */
    @TempDir
    lateinit var dir: File

    /** Puts one export in [folder] of the project, under a name that tells where it came from. */
    private fun export(folder: String) = dir.writeFile("$folder/$folder.json")

    /** The diagrams written, as paths relative to the output folder. */
    private fun Project.diagrams(): Set<String>? {
        // Mermaid is chosen so the output names end in .mmd, as the assertions spell them.
        extensions.getByType(TheirsroomExtension::class.java).format.set("mermaid")
        return visualize()?.filesBelow()
    }

    /** Applies the real Kotlin and KSP Gradle plugins and passes `room.schemaLocation` to KSP. */
    private fun Project.kspSchemaLocation(location: String) {
        pluginManager.apply("org.jetbrains.kotlin.jvm")
        pluginManager.apply("com.google.devtools.ksp")
        extensions.getByType(KspExtension::class.java).arg("room.schemaLocation", location)
    }

    @Test
    fun `the room extension comes first, preferring the entry for all variants`() {
        // All four candidate folders exist at once, so the single result shows which one won.
        listOf("roomAll", "roomDebug", "ksp", "schemas").forEach(::export)
        val project = theirsroomProject(dir)
        project.extensions.create("room", RoomExtension::class.java).apply {
            // The debug entry is added first, yet the entry with the empty name, which covers all
            // variants, is the one read.
            schemaDirectory("debug", "roomDebug")
            schemaDirectory("roomAll")
        }
        // The KSP argument is set too, and it loses to the room extension.
        project.kspSchemaLocation("ksp")
        assertEquals(setOf("roomAll.mmd"), project.diagrams())
    }

    @Test
    fun `a room folder that does not exist falls through to the ksp arguments`() {
        listOf("ksp", "schemas").forEach(::export)
        val project = theirsroomProject(dir)
        // No folder named missing exists, so detection moves on; the KSP argument here is an
        // absolute path.
        project.extensions.create("room", RoomExtension::class.java).schemaDirectory("missing")
        project.kspSchemaLocation(dir.resolve("ksp").path)
        assertEquals(setOf("ksp.mmd"), project.diagrams())
    }

    @Test
    fun `schemas in the project folder is the fallback, and an explicit folder beats it`() {
        listOf("schemas", "custom").forEach(::export)
        // Neither the room extension nor KSP is set up, so only the schemas folder is found.
        assertEquals(setOf("schemas.mmd"), theirsroomProject(dir).diagrams())

        val project = theirsroomProject(dir)
        // The schemas folder is still present, but the folder set here wins over it.
        project.extensions.getByType(TheirsroomExtension::class.java).schemaDirectory.set(dir.resolve("custom"))
        assertEquals(setOf("custom.mmd"), project.diagrams())
    }

    @Test
    fun `with no folder found the task has no inputs`() {
        // With no export written, visualize returns null, the case in which Gradle would skip the
        // task.
        assertNull(theirsroomProject(dir).diagrams())
    }
}
