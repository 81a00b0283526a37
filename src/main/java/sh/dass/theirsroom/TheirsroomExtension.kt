package sh.dass.theirsroom

import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.Property

/**
 * Configuration for the `theirsroom` plugin.
 *
 * ```kotlin
 * theirsroom {
 *     format = "html"                   // default
 *     schemaDirectory = file("schemas") // optional; auto-detected otherwise
 *     outputDirectory = layout.buildDirectory.dir("reports/theirsroom")
 * }
 * ```
 */
public abstract class TheirsroomExtension {
    public abstract val format: Property<String>
    /**
     * When unset, the plugin falls back to the auto-detected schema directory; an explicit value
     * always wins.
     */
    public abstract val schemaDirectory: DirectoryProperty
    public abstract val outputDirectory: DirectoryProperty
}
