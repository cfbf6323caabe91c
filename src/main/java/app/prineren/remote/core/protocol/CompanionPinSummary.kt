/*
 * Holds one pin's display data for the companion protocol as an immutable record that
 * kotlinx.serialization encodes and decodes.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires the eight fields without defaults, so decoding fails if id or
 * stateLabel is missing, while absent defaulted fields decode as their defaults.
 */
@Serializable
data class CompanionPinSummary(
    val id: String,
    val appName: String,
    val title: String,
    val bundleID: String,
    val profile: String,
    val profileLabel: String,
    val stateLabel: String,
    val ocrSummary: String = "",
    val alertHeadline: String? = null,
    val isReflowed: Boolean = false,
    val aspectRatio: Double = 1.6,
    val supportsReflow: Boolean = true,         // 是否支持重排
    val sourceKind: String = "window",
    val isFullDesktop: Boolean = false,         // 是否为整屏项
    val quickPresets: List<CompanionQuickPreset> = emptyList(),
    val isWatching: Boolean = false,
    val isListening: Boolean = false,
    val unreadAlertCount: Int = 0,
    val alertSeverity: String? = null,
    val alertSummary: String? = null,
    val iconBase64: String? = null,
    val windowId: Long? = null
)
