/*
 * Describes one running app window as a record serializable with kotlinx.serialization.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * Input may omit windowCount and iconBase64, which then default to 1 and null.
 */
@Serializable
data class RemoteRunningAppItem(
    val windowId: Long,
    val bundleId: String,
    val appName: String,
    val windowTitle: String,
    val windowCount: Int = 1,
    val iconBase64: String? = null
)
