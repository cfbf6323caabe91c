/*
 * Each pointer loop run creates one instance, and its cleanup reads the job and the pressed button
 * from it.
 */
package ren.onekb.openuu

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job

/**
 * 一次远程指针输入期间，事件循环与收尾逻辑共享的可变状态。
 */
internal class RemotePointerSession {
    var job: Job? = null

    // 光标的归一化坐标，初始在画面中心
    var cursorPosition: Offset = Offset(0.5f, 0.5f)
    var pressPosition: Offset = Offset.Zero

    // 当前按下且尚未松开的鼠标按键
    var pressedButton: Int? = null
    /**
     * This is the position used when sending the release of a button that is still held.
     */
    var lastPointerPosition: Offset = Offset.Zero
}
