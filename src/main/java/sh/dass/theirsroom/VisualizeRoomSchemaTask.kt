/*
 * Converts each JSON file in the task inputs into a diagram file through the renderer selected by
 * `format`. The action clears the output directory, walks the inputs in path order, skips any file
 * the parser rejects with a warning, and writes each result at a path derived by
 * relativeOutputPath from the schema root. The root is @Internal so it only shapes output paths,
 * while the schema files themselves are fingerprinted by relative path.
 */
package sh.dass.theirsroom

import java.io.File

import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.IgnoreEmptyDirectories
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.SkipWhenEmpty
import org.gradle.api.tasks.TaskAction

import sh.dass.theirsroom.parse.SchemaParser
import sh.dass.theirsroom.render.OutputFormat

/**
 * Parses every Room schema JSON in the task inputs and emits one diagram
 * per schema export, mirroring the directory layout relative to the schema
 * root.
 */
@CacheableTask
public abstract class VisualizeRoomSchemaTask : DefaultTask() {
    @get:InputFiles
    @get:SkipWhenEmpty
    @get:IgnoreEmptyDirectories
    @get:PathSensitive(PathSensitivity.RELATIVE)
    public abstract val schemaFiles: ConfigurableFileCollection

    /** Used only to compute output-relative paths; never fingerprinted. */
    @get:Internal
    public abstract val schemaRootDir: DirectoryProperty

    @get:Input
    public abstract val format: Property<String>

    @get:OutputDirectory
    public abstract val outputDirectory: DirectoryProperty

    @TaskAction
    public fun run() {
        // An unrecognised format string fails here, before any output is touched.
        val renderer = OutputFormat.parse(format.get()).renderer()
        val outRoot = outputDirectory.get().asFile
        // Wiping the whole directory removes diagrams left over from schemas that no longer exist,
        // so every run's output reflects only the current inputs.
        outRoot.deleteRecursively()
        outRoot.mkdirs()

        val rootDir = schemaRootDir.orNull?.asFile
        var generated = 0
        // Sorting by path makes processing and logging order stable across runs.
        schemaFiles.files.sortedBy { it.path }.forEach { schemaFile ->
            val schema = runCatching { SchemaParser.parse(schemaFile.readText()) }
                .onFailure { logger.warn("theirsroom: skipping $schemaFile: not a Room schema export ($it)") }
                .getOrNull() ?: return@forEach

            val relative = relativeOutputPath(schemaFile, rootDir, renderer.fileExtension)
            val target = outRoot.resolve(relative)
            target.parentFile.mkdirs()
            // For a relative path of com.example.Db/3.html the title becomes "com.example.Db 3
            // (schema vN)", with N taken from the parsed database version.
            val title = "${relative.substringBeforeLast('.').replace(File.separatorChar, ' ')} " +
                "(schema v${schema.database.version})"
            target.writeText(renderer.render(schema.database, title.trim()))
            generated++
        }
        logger.lifecycle("theirsroom: generated $generated ER diagram(s) in $outRoot")
    }

    /**
     * Example: root /p/schemas and file /p/schemas/com.example.Db/3.json with extension html give
     * com.example.Db/3.html.
     */
    private fun relativeOutputPath(schemaFile: File, root: File?, extension: String): String {
        // File.startsWith compares whole path components, so a file outside the root, or an absent
        // root, falls back to the bare file name.
        val relative = if (root != null && schemaFile.startsWith(root)) {
            schemaFile.relativeTo(root).path
        } else {
            schemaFile.name
        }
        return relative.substringBeforeLast('.') + ".$extension"
    }
}
