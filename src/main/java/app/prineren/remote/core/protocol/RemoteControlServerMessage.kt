/*
 * Defines one flat, serializable message record whose only required field is the string type.
 * Every other field is nullable and defaults to null, so one shape can carry many kinds of
 * message, each filling only the fields it needs. The nested list and object fields use other
 * serializable types from the same package.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * Because every field except type has a null default, a payload such as {"type":"x"} decodes with
 * all other fields null. With default Json settings, fields still equal to null are also left out
 * on encode. Readers must branch on type and null-check each field they use.
 */
@Serializable
data class RemoteControlServerMessage(
    val type: String,
    val ok: Boolean? = null,
    val message: String? = null,
    val code: String? = null,
    val sessionId: String? = null,
    val protocolVersion: Int? = null,
    val allowControl: Boolean? = null,
    val serverCapabilities: List<String>? = null,
    val apkDownloadUrl: String? = null,
    val pins: List<CompanionPinSummary>? = null,
    val pinId: String? = null,
    val activePinId: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val bundleId: String? = null,
    val appName: String? = null,
    val recommendedGesturePreset: String? = null,
    val splitPaneRatio: Double? = null,
    val shouldAutoStage: Boolean? = null,
    val stageActive: Boolean? = null,
    val stageMode: String? = null,
    val actualWidth: Double? = null,
    val actualHeight: Double? = null,
    val stageSupported: Boolean? = null,
    val privacyEnabled: Boolean? = null,
    val lockOnExit: Boolean? = null,
    val blockedHighRisk: Boolean? = null,
    val challengeId: String? = null,
    val matchedRules: List<String>? = null,
    val driftedAppName: String? = null,
    val driftedBundleId: String? = null,
    val cursorShape: String? = null,
    val nx: Double? = null,
    val ny: Double? = null,
    val text: String? = null,
    val clientTimeMs: Long? = null,
    val serverTimeMs: Long? = null,
    val thumbnails: List<RemotePinThumbnail>? = null,
    val runningApps: List<RemoteRunningAppItem>? = null,
    val watchAlert: RemoteWatchAlertPush? = null,
    val listenSessions: List<RemoteListenSessionSummary>? = null,
    val activeListenPinId: String? = null
)
