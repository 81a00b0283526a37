/*
 * Creates the `theirsroom` extension with its default format and output directory, builds a lazy
 * schema-directory provider in which an explicit `schemaDirectory` beats auto-detection, and wires
 * it, together with format and output, into the `visualizeRoomSchema` task.
 */
package sh.dass.theirsroom

import java.util.concurrent.Callable

import org.gradle.api.Plugin
import org.gradle.api.Project

import sh.dass.theirsroom.detect.SchemaLocationDetector

/**
 * Registers the `visualizeRoomSchema` task.
 *
 * Schema location is auto-detected (see [SchemaLocationDetector]); the
 * `schemaDirectory` extension accepts an explicit override and is always
 * preferred.
 */
public class TheirsroomPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val extension = project.extensions.create("theirsroom", TheirsroomExtension::class.java)
        extension.format.convention("html")
        extension.outputDirectory.convention(project.layout.buildDirectory.dir("reports/theirsroom"))

        // Detection runs only when the provider is queried, not at configuration time; a null
        // result leaves the directory provider absent.
        val detectedSchemaDir = project.layout.dir(
            project.provider { SchemaLocationDetector.detect(project) }
        )
        val effectiveSchemaDir = extension.schemaDirectory.orElse(detectedSchemaDir)

        project.tasks.register("visualizeRoomSchema", VisualizeRoomSchemaTask::class.java) { task ->
            task.group = "documentation"
            task.description = "Generates ER diagrams from Room schema JSON exports"
            // The Callable defers building the file tree until the collection is resolved; when no
            // directory is known it contributes nothing, so @SkipWhenEmpty skips the task.
            task.schemaFiles.from(Callable {
                effectiveSchemaDir.orNull?.let { dir ->
                    project.fileTree(dir) { tree -> tree.include("**/*.json") }
                }
            })
            // May be absent, in which case the task falls back to bare file names for outputs.
            task.schemaRootDir.set(effectiveSchemaDir)
            task.format.set(extension.format)
            task.outputDirectory.set(extension.outputDirectory)
        }
    }
}
