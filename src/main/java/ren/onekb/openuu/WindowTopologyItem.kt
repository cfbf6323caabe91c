/*
 * Models one window from a topology JSON record. fromJson fills missing keys with zeros and empty
 * strings; titles fall back to localized labels, and app grouping uses bundle ids or root window
 * ids.
 */
package ren.onekb.openuu

import org.json.JSONObject

data class WindowTopologyItem(
    val windowId: Int,
    val parentWindowId: Int,
    val kind: Int,
    val relX: Float,
    val relY: Float,
    val width: Float,
    val height: Float,
    val title: String,
    val iconPngB64: String,
    val bundleId: String = ""
) {
    /**
     * The parent window when there is one, otherwise this window itself.
     */
    private val rootWindowId: Int
        get() = when {
            parentWindowId == 0 -> windowId
            else -> parentWindowId
        }

    fun getDisplayTitle(): String = when {
        title.isNotBlank() -> title
        // A blank title gives a localized label: id 0x7fffff00 gets the full-desktop text, and any
        // other id gets its unsigned number.
        windowId == 0x7fffff00 -> L10n.t("device.full_desktop")
        else -> L10n.t("device.window_num", unsignedWindowId.toString())
    }

    /**
     * Reads the same bits as unsigned, so an id of -1 shows as 4294967295.
     */
    val unsignedWindowId: UInt
        get() = windowId.toUInt()

    fun isInSameAppAs(other: WindowTopologyItem): Boolean {
        // Bundle ids decide, ignoring case, only when both are non-blank; otherwise window 5 and a
        // child whose parent is 5 match through shared root 5.
        return if (bundleId.isNotBlank() && other.bundleId.isNotBlank()) {
            bundleId.equals(other.bundleId, ignoreCase = true)
        } else {
            rootWindowId == other.rootWindowId
        }
    }

    companion object {
        /**
         * Ids are read as longs and narrowed to Int, so values above Int.MAX_VALUE wrap to
         * negatives.
         */
        fun fromJson(obj: JSONObject): WindowTopologyItem {
            return WindowTopologyItem(
                windowId = obj.optLong("window_id", 0).toInt(),
                parentWindowId = obj.optLong("parent_window_id", 0).toInt(),
                kind = obj.optInt("kind", 0),
                relX = obj.optDouble("rel_x", 0.0).toFloat(),
                relY = obj.optDouble("rel_y", 0.0).toFloat(),
                width = obj.optDouble("width", 0.0).toFloat(),
                height = obj.optDouble("height", 0.0).toFloat(),
                title = obj.optString("title", ""),
                iconPngB64 = obj.optString("icon_png_b64", ""),
                bundleId = obj.optString("bundle_id", "")
            )
        }
    }
}
