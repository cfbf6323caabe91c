/*
 * Describes one release as parsed from JSON. Most properties are bound to snake_case keys through
 * @SerialName. minimum_version is the only optional key and defaults to null when absent.
 */
package app.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.prineren.remote.core.update.UpdateReleaseInfo")
data class UpdateReleaseInfo(
    @SerialName("tag_name")
    val tagName: String,
    val version: String,
    @SerialName("title")
    val releaseTitle: String,
    @SerialName("html_url")
    val htmlUrl: String,
    @SerialName("asset_name")
    val assetName: String,
    @SerialName("download_url")
    val downloadUrl: String,
    @SerialName("asset_size")
    val sizeBytes: Long,
    @SerialName("sha256")
    val expectedSha256: String,
    @SerialName("prerelease")
    val isPrerelease: Boolean,
    @SerialName("minimum_version")
    val minimumVersion: String? = null,
)
