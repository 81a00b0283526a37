package sh.dass.theirsroom

import java.io.File
import kotlin.system.exitProcess

/**
 * Does Gradle's part of `gradle visualizeRoomSchema` on a project folder, since no Gradle runs here.
 *
 * Arguments: the project folder, then optionally the format and the schema folder, set as a build
 * script would set `theirsroom.format` and `theirsroom.schemaDirectory`.
 */
fun main(args: Array<String>) {
    val project = theirsroomProject(File(args[0]).absoluteFile)
    val extension = project.extensions.getByType(TheirsroomExtension::class.java)
    args.getOrNull(1)?.let { extension.format.set(it) }
    args.getOrNull(2)?.let { extension.schemaDirectory.set(project.file(it)) }
    if (project.visualize() == null) println("visualizeRoomSchema: no schema files, skipped")
    exitProcess(0)
}
