package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * ding-pin 候选窗口信息。
 * iconBase64 是可选的图标。
 */
@Serializable
data class PrineRenCandidateWindow(
    val windowId: Long,
    val bundleId: String = "",
    val appName: String = "",
    val title: String = "",
    val iconBase64: String? = null,
    /** 已经被 prineRen 钉住了吗？ */
    val alreadyPinned: Boolean = false,
)
