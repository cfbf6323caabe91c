/*
 * Data holder that bundles timeline rows under one primary pin, with precomputed counts, summary
 * text, secondary lines and a severity string; it carries no logic of its own. The card reads it
 * as a PinAlertGroup, its summary as text and its secondary lines as lines.
 */
package app.remote.ui

import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.PrineRenWatchTimelineItem

data class GroupedAlertItem(
    val id: String,
    val primaryPin: CompanionPinSummary,
    @JvmField val rows: List<Pair<CompanionPinSummary, PrineRenWatchTimelineItem?>>,
    val latestEntry: PrineRenWatchTimelineItem?,
    val count: Int,
    val latestSummary: String,
    val secondaryLines: ArrayList<String>,
    val hiddenCount: Int,
    val highestSeverity: String
) {
    val text get() = latestSummary
    val lines get() = secondaryLines
}

typealias PinAlertGroup = GroupedAlertItem
