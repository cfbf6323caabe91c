/*
 * Serializable timeline entry record where only id and kind are required and every other field has
 * a default.
 */
package ren.onekb.openuu

/**
 * Absent fields decode to their defaults, such as severity info.
 */
@kotlinx.serialization.Serializable
data class PrineRenWatchTimelineItem(
  val unread: Boolean? = null,
  val timestampMs: Long? = null,
  val activity: String? = null,
  val evidence: String? = null,
  val id: String,
  val kind: String,
  val timeText: String = "",
  val headline: String = "",
  val summary: String = "",
  val severity: String = "info",
  val imageBase64: String? = null,
)
