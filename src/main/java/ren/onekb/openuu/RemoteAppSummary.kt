/*
 * Describes one remote application, decoded either by kotlinx serialization or by hand from
 * org.json in fromJson, where any missing key falls back to an empty or zero default. grouped then
 * folds entries that share a bundle id into one per app, preferring a running entry and pooling
 * its windows.
 */
package ren.onekb.openuu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class RemoteAppSummary(
    @SerialName("bundle_id") val bundleId: String,
    val name: String = "",
    val pid: Long = 0,
    @SerialName("window_count") val windowCount: Int = 0,
    @SerialName("icon_png_b64") val iconPngB64: String = "",
    @SerialName("is_installed_only") val isInstalledOnly: Boolean = false,
    @SerialName("mru_rank") val mruRank: Int = 0,
    val windows: List<AppWindowBrief> = emptyList(),
    @SerialName("english_name") val englishName: String = "",
    @SerialName("cannot_quit") val cannotQuit: Boolean = false,
    @SerialName("zoom_steps") val zoomSteps: Int = 0,
    @SerialName("is_zoomable") val isZoomable: Boolean = false,
) {
    companion object {
        fun fromJson(obj: JSONObject): RemoteAppSummary = RemoteAppSummary(
            bundleId = obj.optString("bundle_id", ""),
            name = obj.optString("name", ""),
            pid = obj.optLong("pid", 0),
            windowCount = obj.optInt("window_count", 0),
            iconPngB64 = obj.optString("icon_png_b64", ""),
            isInstalledOnly = obj.optBoolean("is_installed_only", false),
            mruRank = obj.optInt("mru_rank", 0),
            englishName = obj.optString("english_name", ""),
            cannotQuit = obj.optBoolean("cannot_quit", false),
            zoomSteps = obj.optInt("zoom_steps", 0),
            isZoomable = obj.optBoolean("is_zoomable", false),
            windows = obj.optJSONArray("windows")?.let { arr ->
                buildList {
                    for (i in 0 until arr.length()) {
                        // Elements that are not JSON objects are skipped rather than failing, so
                        // one malformed window only shortens the list.
                        arr.optJSONObject(i)?.let { add(AppWindowBrief.fromJson(it)) }
                    }
                }
            } ?: emptyList(),
        )

        /** 按 bundleId(不区分大小写) 合并运行态与已安装项，合并窗口列表。 */
        fun grouped(entries: List<RemoteAppSummary>): List<RemoteAppSummary> {
            // 过滤空 bundleId、整桌面占位项和 WeChatHelper
            val safe = entries.filter {
                it.bundleId.isNotBlank()
                    && it.bundleId != "__openuu_full_desktop__"
                    && !it.bundleId.startsWith("com.tencent.xinWeChat.WeChatHelper")
            }
            // Lowercasing puts "com.Foo" and "com.foo" in one group; groupBy keeps groups in
            // first-seen order.
            val groups = safe.groupBy { it.bundleId.lowercase() }
            return groups.map { (_, items) ->
                val anchor = items.firstOrNull { !it.isInstalledOnly } ?: items.first()
                // Each window is stamped with the pid of the entry it came from, so after merging
                // it still points at its own process.
                val merged = items.flatMap { item -> item.windows.map { it.copy(ownerPid = item.pid) } }
                    .filter { it.windowId != 0 && it.windowId != 0x7FFFFF00 }
                    .distinctBy { it.windowId }
                // windowCount is recounted from the merged list: two entries with 2 and 1 windows
                // sharing one id give windowCount 2.
                anchor.copy(
                    windowCount = merged.size,
                    windows = merged,
                )
            }
        }
    }
}
