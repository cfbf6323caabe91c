/*
 * Carries one serializable snapshot of watch-rule state: the live workspace, focus and reply
 * flags, per-rule toggles with their keyword and prompt, the selected strategy and skill, and
 * option, chip and timeline lists.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when fields are absent, and a no-argument
 * instance has all flags off except watchSkillAutoMatched.
 */
@Serializable
data class PrineRenWatchRuleState(
    val live: LiveWorkspaceState? = null,
    val focus: String? = null,
    val focusPaused: Boolean = false,
    val canUndoFocus: Boolean = false,
    val workspaceStatus: String = "",
    val canSwitchListen: Boolean = false,
    val isReplying: Boolean = false,
    val analyzing: Boolean = false,
    val errorAnomalyEnabled: Boolean = false,
    val awaitingConfirmationEnabled: Boolean = false,
    val numericOrKeywordEnabled: Boolean = false,
    val keyword: String = "",
    val idleCompletionEnabled: Boolean = false,
    val aiVisionEnabled: Boolean = false,
    val aiPrompt: String = "",
    val hasAnyActiveRule: Boolean = false,
    val strategyPreset: String = "agentSupervisor",
    val watchSkillName: String = "",
    val watchSkillAutoMatched: Boolean = true,
    val categoryBadge: String = "",
    val availableWatchSkills: List<PrineRenSkillOption> = emptyList(),
    val watchQuickChips: List<PrineRenQuickChip> = emptyList(),
    val timelineItems: List<PrineRenWatchTimelineItem> = emptyList(),
)
