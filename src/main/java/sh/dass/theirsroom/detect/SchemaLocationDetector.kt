/*
 * Tries four sources in turn and returns the first existing directory: the room extension's
 * schemaDirectories map, the ksp arguments, the kapt arguments, then a `schemas` folder under the
 * project. Each reflective read runs inside probe, which turns any exception into null and logs it
 * at info level, so a broken source just passes control to the next. Relative locations are
 * resolved against the project directory, and a path that is not an existing directory counts as a
 * miss.
 */
package sh.dass.theirsroom.detect

import java.io.File
import java.lang.reflect.Field

import org.gradle.api.Project
import org.gradle.api.provider.Provider

/**
 * Finds Room's schema export directory.
 *
 * Detection is a read-only, best-effort reflection probe over the `room`,
 * `ksp` and `kapt` extensions, falling back to the `schemas` directory. A miss
 * is non-fatal: the consumer can set `theirsroom.schemaDirectory` explicitly.
 */
internal object SchemaLocationDetector {
    private const val ROOM_SCHEMA_ARG = "room.schemaLocation"

    fun detect(project: Project): File? =
        fromRoomExtension(project)
            ?: fromKspArguments(project)
            ?: fromKaptArguments(project)
            ?: conventionDirectory(project)

    /** Reads the `schemaDirectories` field of the `room` extension. */
    private fun fromRoomExtension(project: Project): File? = probe(project, "room extension") {
        val roomExtension = project.extensions.findByName("room") ?: return@probe null
        // The field may be declared on a superclass of the runtime extension type, so the whole
        // chain is searched.
        val field = findFieldInSuperclassChain("schemaDirectories", roomExtension.javaClass) ?: return@probe null
        // Anything other than a map is treated as a miss rather than an error.
        val map = field.get(roomExtension) as? Map<*, *> ?: return@probe null
        // Prefer the entry with the shortest key.
        val entry = map.entries.minByOrNull { it.key.toString().length } ?: return@probe null
        // Values may be lazy providers, which are resolved here; an absent provider or null value
        // yields no directory.
        when (val value = entry.value) {
            is Provider<*> -> value.orNull?.toString()?.let { resolve(project, it) }
            null -> null
            else -> resolve(project, value.toString())
        }
    }

    private fun fromKspArguments(project: Project): File? = probe(project, "ksp extension") {
        val ksp = project.extensions.findByName("ksp") ?: return@probe null
        // getMethod throws when the method is missing; probe catches that and falls through to
        // kapt.
        val arguments = ksp.javaClass.getMethod("getArguments").invoke(ksp) as? Map<*, *> ?: return@probe null
        val location = arguments[ROOM_SCHEMA_ARG]?.toString() ?: return@probe null
        resolve(project, location)
    }

    /** Reads `room.schemaLocation` from the `kapt` extension's arguments. */
    private fun fromKaptArguments(project: Project): File? = probe(project, "kapt extension") {
        val kapt = project.extensions.findByName("kapt") ?: return@probe null
        // Methods are matched by name and arity instead of a typed lookup, so any zero-argument
        // getArguments is accepted.
        val arguments = kapt.javaClass.methods.firstOrNull { it.name == "getArguments" && it.parameterCount == 0 }
            ?.invoke(kapt)
        val getter = arguments?.javaClass?.methods
            ?.firstOrNull { it.name == "get" && it.parameterCount == 1 && it.parameterTypes[0] == String::class.java }
        // Any null along the chain (no method, no result, no matching get, no entry) ends this
        // probe with a miss.
        val location = getter?.invoke(arguments, ROOM_SCHEMA_ARG)?.toString() ?: return@probe null
        resolve(project, location)
    }

    /** Falls back to `schemas` in the project directory. */
    private fun conventionDirectory(project: Project): File? =
        project.projectDir.resolve("schemas").takeIf { it.isDirectory }

    private fun resolve(project: Project, location: String): File? {
        // Example: "schemas" becomes <projectDir>/schemas, while "/abs/schemas" is kept as given.
        val file = File(location).let { if (it.isAbsolute) it else project.projectDir.resolve(location) }
        // A configured path that does not exist yet is rejected, letting detection continue to the
        // next source.
        return file.takeIf { it.isDirectory }
    }

    /**
     * Info level keeps a failed probe quiet in normal builds, since a miss is expected when a
     * plugin is not applied.
     */
    private inline fun probe(project: Project, what: String, block: () -> File?): File? =
        runCatching(block)
            .onFailure { project.logger.info("theirsroom: could not read schema location from $what: $it") }
            .getOrNull()

    private fun findFieldInSuperclassChain(name: String, type: Class<*>): Field? {
        var current: Class<*>? = type
        while (current != null) {
            // getDeclaredField throws when the class lacks the field; that is swallowed so the
            // loop moves on to the superclass, and setting the field accessible lets private
            // fields be read.
            val field = runCatching { current.getDeclaredField(name).also { it.isAccessible = true } }.getOrNull()
            if (field != null) {
                return field
            }
            current = current.superclass
        }
        return null
    }
}
