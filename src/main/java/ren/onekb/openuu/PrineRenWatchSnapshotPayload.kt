/*
 * Serializable snapshot carrying pin summaries, string-keyed watch rules, optional follow
 * statuses, and host screen-lock and keep-awake flags.
 */
package ren.onekb.openuu

import app.prineren.remote.core.protocol.CompanionPinSummary
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys; absent follows stays null, not
 * empty.
 */
@Serializable
data class PrineRenWatchSnapshotPayload(
    val allowControl: Boolean = true,
    val pins: List<CompanionPinSummary> = emptyList(),
    val watchRules: Map<String, PrineRenWatchRuleState> = emptyMap(),
    val follows: List<FollowStatus>? = null,
    val hostScreenLocked: Boolean = false,
    val keepAwakeActive: Boolean = false
)
