/*
 * Names one app window by bundle, window and optional pid, matches it against pins and app
 * summaries, and derives a reminder key.
 */
package ren.onekb.openuu

import app.prineren.remote.core.protocol.CompanionPinSummary
import java.util.Locale

data class StudioTarget(val bundle: String, val name: String, val window: Int, val pid: Long = 0) {
    /**
     * Locale.ROOT keeps lowercasing independent of the device locale.
     */
    val key: String get() = bundle.lowercase(Locale.ROOT)
    val valid: Boolean get() = key.isNotBlank() && key != "__openuu_full_desktop__" && window != 0 && window != 0x7fffff00
    /**
     * Lists are checked in order, so a key containing both "code.exe" and "slack" yields
     * desk.done.
     */
    val reminder: String
        get() = when {
            listOf("codex", "cursor", "claude", "workbuddy", "vscode", "code.exe", "windsurf")
                .any { key.contains(it) } -> "desk.done"
            listOf("wechat", "weixin", "wework", "wxwork", "wecom", "feishu", "dingtalk", "lark", "slack")
                .any { key.contains(it) } -> "desk.mention"
            else -> "desk.watch"
        }

    fun matches(pin: CompanionPinSummary): Boolean =
        valid && !pin.isFullDesktop && pin.bundleID.equals(bundle, ignoreCase = true) && pin.windowId?.toInt() == window

    /**
     * A pid of 0 accepts any owner process; installed-only apps never match, even with a matching
     * bundle.
     */
    fun resolve(apps: List<RemoteAppSummary>): RemoteAppSummary? =
        apps.firstOrNull { app ->
            valid && app.bundleId.equals(bundle, ignoreCase = true) && !app.isInstalledOnly &&
                app.windows.any { it.windowId == window && (pid == 0L || it.ownerPid == pid) }
        }
}
