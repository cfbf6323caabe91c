/*
 * Serializable value holding listen settings: microphone and auto-answer flags, the active mode,
 * the choosable modes, quick chips and a captured-frame count.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys.
 */
@Serializable
data class PrineRenListenMeta(
    val micEnabled: Boolean = false,
    val autoAnswerEnabled: Boolean = false,
    val activeModeId: String = "meeting",
    val activeModeName: String = "",
    val availableModes: List<PrineRenSkillOption> = emptyList(),
    val quickChips: List<PrineRenQuickChip> = emptyList(),
    val capturedFrameCount: Int = 0,
)
