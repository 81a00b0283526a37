/*
 * Stand-in for the `room` extension of Room's Gradle plugin (androidx.room), which no registry here
 * serves. It holds only what SchemaLocationDetector reads and what a build script calls to fill it;
 * the tests create it under the name `room`, as Room's plugin would.
 */
package androidx.room.gradle

import javax.inject.Inject

import org.gradle.api.provider.Provider
import org.gradle.api.provider.ProviderFactory

/** Schema folders by variant name; the empty name stands for every variant. */
open class RoomExtension @Inject constructor(private val providers: ProviderFactory) {
    val schemaDirectories: MutableMap<String, Provider<String>> = mutableMapOf()

    fun schemaDirectory(path: String) = schemaDirectory("", path)

    fun schemaDirectory(variant: String, path: String) {
        schemaDirectories[variant] = providers.provider { path }
    }
}
