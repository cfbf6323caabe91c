/*
 * One window of a remote application as the app list reports it. fromJson reads the same keys by
 * hand from org.json, with zero, empty or false for a missing key.
 */
package ren.onekb.openuu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class AppWindowBrief(
    @SerialName("window_id") val windowId: Int = 0,
    val title: String = "",
    @SerialName("owner_pid") val ownerPid: Long = 0L,
    @SerialName("is_minimized") val isMinimized: Boolean = false,
) {
    companion object {
        fun fromJson(obj: JSONObject): AppWindowBrief = AppWindowBrief(
            windowId = obj.optLong("window_id", 0).toInt(),
            title = obj.optString("title", ""),
            ownerPid = obj.optLong("owner_pid", 0),
            isMinimized = obj.optBoolean("is_minimized", false),
        )
    }
}
