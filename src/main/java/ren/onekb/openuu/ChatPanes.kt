/*
 * Computes a split chat layout for a qualifying top-level window and hit-tests normalized points
 * against its left pane; resolve returns null for any window that does not qualify.
 */
package ren.onekb.openuu

import textutil.TextMatch
import java.util.Locale
import kotlin.math.min

data class ChatPanes(val width: Float, val height: Float, val ratio: Float) {
    /**
     * x and y are window fractions, so with width 1000, height 800 and ratio 0.285, x must lie in
     * 0.068 up to 0.285, with 72 px kept at the top and over 12 px at the bottom.
     */
    fun isConversationRow(x: Float, y: Float) =
        x * width >= 68f && x < ratio && y * height >= 72f && (1f - y) * height > 12f

    companion object {
        fun resolve(item: WindowTopologyItem?, adapt: PrineRenAdaptState): ChatPanes? {
            if (item == null || item.kind != 0 || item.parentWindowId != 0 ||
                item.windowId == 2_147_483_392 || item.width < 680f || item.height < 400f ||
                !TextMatch.matches(item.bundleId, adapt.bundleId) || adapt.recommendedSplitFocus != "right_chat"
            ) return null
            // A missing ratio or one outside 0.20..0.55 gives null; for the first listed client at
            // width 1000, a raw 0.4 is clamped to 285/1000 = 0.285.
            val raw = adapt.splitPaneRatio?.takeIf { it in 0.20..0.55 }?.toFloat() ?: return null
            // Known clients cap the list pane at a fixed width; other apps need the "chat" profile.
            val ratio = when (adapt.bundleId.lowercase(Locale.ROOT)) {
                "com.tencent.xinwechat" -> min(raw, 285f / item.width)
                "com.tencent.qq", "com.tencent.weworkmac" -> min(raw, 310f / item.width)
                else -> if (adapt.profile == "chat") raw else return null
            }
            return ChatPanes(item.width, item.height, ratio)
        }
    }
}
