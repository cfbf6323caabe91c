/*
 * Decoded reply of the native update check; a non-null error fails the check.
 */
package app.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.prineren.remote.core.update.AppUpdater.CheckResult")
data class CheckResult(
    val release: UpdateReleaseInfo?,
    val error: String?,
)
