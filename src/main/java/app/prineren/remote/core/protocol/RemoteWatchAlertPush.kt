package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/** 远程监控 Alert 推送 */
@Serializable
data class RemoteWatchAlertPush(
    val alertId: String,
    val pinId: String,
    val appName: String,
    val bundleId: String,
    val headline: String,
    val summary: String,
    val severity: String,
    val timestampMs: Long = 0,
    val thumbnailBase64: String? = null,
    val deviceCode: String? = null,
    val agentKind: String? = null,
    val deepLink: String? = null,
)
