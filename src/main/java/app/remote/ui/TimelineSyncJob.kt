/*
 * Finds the item whose id equals targetIdState and passes its shifted position to controller.i.
 */
package app.remote.ui

import ren.onekb.openuu.PrineRenWatchTimelineItem

class TimelineSyncJob(
  private val items: List<PrineRenWatchTimelineItem>,
  private val flagged: Boolean,
  private val anchorId: String?,
  private val controller: u.w_2,
  private val targetIdState: androidx.compose.runtime.MutableState<String?>,
) {
  suspend fun run() {
    val idx =
      items.indexOfFirst { it.id == targetIdState.value }.takeIf { it >= 0 } ?: return
    // Adds one each for a non-null anchorId, flagged and non-empty items, so index 2 with all
    // three gives 5.
    val offset =
      (if (anchorId != null) 1 else 0) + (if (flagged) 1 else 0) + (if (items.isNotEmpty()) 1 else 0)
    controller.animateScrollToItem(idx + offset)
  }
}
