package sh.dass.theirsroom

import java.io.File

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

/** The small Room schema export that the tests run on. */
val sampleSchema: String = VisualizeRoomSchemaTask::class.java.getResource("/AppDatabase/1.json")!!.readText()

/** A project on [dir] with the plugin applied by its id, as Gradle applies it. */
fun theirsroomProject(dir: File): Project =
    ProjectBuilder.builder().withProjectDir(dir).withGradleUserHomeDir(dir.resolve("build/tmp/userHome")).build()
        .also { it.pluginManager.apply("sh.dass.theirsroom") }

/**
 * Runs the `visualizeRoomSchema` task's actions and returns its output folder. Returns null when
 * the task has no schema files, where Gradle would skip it.
 */
fun Project.visualize(): File? {
    val task = tasks.getByName("visualizeRoomSchema") as VisualizeRoomSchemaTask
    if (task.schemaFiles.isEmpty) return null
    task.actions.forEach { it.execute(task) }
    return task.outputDirectory.get().asFile
}

/** The files below this folder, as paths relative to it. */
fun File.filesBelow(): Set<String> = walk().filter { it.isFile }.map { it.relativeTo(this).path }.toSet()

/** Writes [text], by default the sample export, to [path] below this folder. */
fun File.writeFile(path: String, text: String = sampleSchema) =
    resolve(path).apply { parentFile.mkdirs() }.writeText(text)
