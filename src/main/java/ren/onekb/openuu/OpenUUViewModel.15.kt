/*
 * Routes remote-desktop input from the Android client to a native runtime: keystrokes, text,
 * files, mouse and scroll events are checked against shared state, converted to window-local
 * coordinates and passed to OpenUUNativeBridge. Every sender first requires a non-zero runtime
 * handle, a non-zero active window and control being allowed. Keyboard and text input also wait
 * for the video-ready stage and for no pending window switch. Mouse and scroll events are
 * hit-tested against the window topology, so events over a popup child go to that child. A mouse
 * press records a drag target that later drag and release events keep using, and sticky modifiers
 * are cleared after a key tap or a mouse release.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** OpenUU 主 ViewModel：远程桌面状态、原生桥接和输入事件都在此汇聚。 */
class OpenUUViewModel(application: Application) : androidx.lifecycle.a(application) {
    // 应用 Context，用于读取内容提供者和缓存目录。
    private val appContext: Context = application.applicationContext
    // 原生运行时句柄，为 0 表示运行时尚未创建。
    private var runtimeHandle = 0L
    // 活动窗口 ID 的 volatile 副本，供跨线程读取。
    @Volatile
    private var activeWindowIdAtomic = 0
    // 拖拽捕获目标窗口 ID：按下后固定目标窗口，后续拖拽超出边框也继续发到该窗口。
    private var dragTargetWindowId = 0
    // 拖拽目标窗口相对主窗口左上角的偏移，用于把后续坐标换算到目标窗口。
    private var dragTargetRelX = 0f
    private var dragTargetRelY = 0f
    // 当前拖拽按下的按钮。
    private var dragButton = 0
    // 最近一次拖拽坐标（打包的 x/y）。
    private var dragPoint = 0L
    // 待切换的目标窗口；非空时不发送键盘和文本输入。
    private var pendingWindowTarget: RemoteWindowTarget? = null
    // 当前可见的窗口拓扑列表，包括弹出子窗口。
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    // 当前主窗口 ID。
    private val _activeWindowId = MutableStateFlow(0)
    // 视频阶段，仅在 ws.video_ready 时允许键盘和文本输入。
    private val _videoStage = MutableStateFlow("")
    // 归一化光标位置，发送文件时作为落点。
    private val _cursorPos = MutableStateFlow(e0.c(G0.q.d(0.5f, 0.5f)))
    // 粘滞修饰键，发送一次按键或松开鼠标后清零。
    private val _stickyModifiers = MutableStateFlow(0)
    // 是否允许远程控制输入。
    private val _allowControl = MutableStateFlow(true)

    // 发送一次按键（按下与抬起），未指定修饰键时使用并清空粘滞修饰键。
    fun sendKeyTap(keyCode: Int, modifiers: Int? = null, isRepeat: Boolean = false) {
        val windowId = _activeWindowId.value
        // If any of these checks fails, the tap is dropped without notice.
        if (runtimeHandle == 0L || windowId == 0 || !_allowControl.value) return
        if (pendingWindowTarget != null) return
        if (_videoStage.value != "ws.video_ready") return
        // An explicit modifiers argument, even 0, overrides the sticky set; only null falls back
        // to it.
        val mods = modifiers ?: _stickyModifiers.value
        // The press carries the caller's repeat flag and the release is always sent without it.
        // Both use the same modifiers, so the remote side sees a matched pair.
        OpenUUNativeBridge.nativeSendKeyEvent(runtimeHandle, windowId, keyCode, true,  isRepeat, mods)
        OpenUUNativeBridge.nativeSendKeyEvent(runtimeHandle, windowId, keyCode, false, false,  mods)
        // Sticky modifiers are cleared only when they were actually used, so sendQuickCommand's
        // sendKeyTap(36, 0) leaves them in place.
        if (modifiers == null && _stickyModifiers.value != 0) _stickyModifiers.value = 0
    }

    // 选择观察技能，可选保存为应用默认技能。
    fun selectWatchSkill(pinId: String, skillId: String, saveAsAppDefault: Boolean) {
        // Sends pinId, skillId and saveAsAppDefault as one JSON string to sendPrineRenExt under the
        // watch_skill_select type.
        val payload = JSONObject().apply { put("pinId", pinId); put("skillId", skillId); put("saveAsAppDefault", saveAsAppDefault) }.toString()
        sendPrineRenExt("watch_skill_select", payload)
    }

    // 把选中的文件复制到缓存目录，再按当前光标位置发送到活动窗口。
    fun sendFileFromUri(uri: Uri) {
        if (runtimeHandle == 0L) return
        // The window ID is captured before the coroutine starts, so the file goes to the window
        // that was active when the file was picked.
        val win = _activeWindowId.value
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = appContext.contentResolver
            // Reads the _display_name column. A null query, a missing column or an empty cursor
            // falls back to an upload_ name with the current millisecond time.
            val displayName = resolver.query(uri, null, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex("_display_name")
                if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
            } ?: "upload_${System.currentTimeMillis()}"
            // 文件名只保留字母、数字、点、下划线、连字符和汉字。
            val safeName = Regex("[^A-Za-z0-9._\\-\\u4e00-\\u9fa5]").replace(displayName, "_")
            val uploadDir = File(appContext.cacheDir, "uploads")
            uploadDir.mkdirs()
            // Two files with the same sanitized name overwrite each other in the uploads
            // directory.
            val targetFile = File(uploadDir, safeName)
            // Any exception during the open or the copy, or a null stream, yields false. The copy
            // uses an 8192-byte buffer.
            val copied = runCatching {
                resolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(targetFile).use { output -> input.copyTo(output, 8192) }
                    true
                } ?: false
            }.getOrDefault(false)
            if (!copied) {
                showToast("读取选中文件失败")
                return@launch
            }
            // The drop point is the cursor position scaled by the width and height from
            // currentLogicalSize, read after the copy finishes.
            val cursorPos = _cursorPos.value.a
            val (logicalWidth, logicalHeight) = currentLogicalSize()
            val result = OpenUUNativeBridge.nativeSendFileBlob(
                runtimeHandle, win,
                logicalWidth * e0.c.f(cursorPos), logicalHeight * e0.c.g(cursorPos),
                UUID.randomUUID().toString(), safeName, targetFile.absolutePath
            )
            // A result of 0 is reported as success and anything else as failure; this toast is
            // shown on the main thread.
            withContext(Dispatchers.Main) {
                showToast(if (result == 0) "已发送：$safeName" else "发送失败：$safeName")
            }
        }
    }

    // 发送文本命令，可选追加回车键。
    fun sendQuickCommand(command: String, enter: Boolean) {
        val windowId = activeWindowIdAtomic
        if (runtimeHandle == 0L || windowId == 0 || !_allowControl.value) return
        if (pendingWindowTarget != null) return
        if (_videoStage.value != "ws.video_ready") return
        // An empty command sends no text but can still send Return.
        if (command.isNotEmpty()) OpenUUNativeBridge.nativeSendTextCommit(runtimeHandle, windowId, command)
        // Explicit modifiers of 0 send Return without the sticky modifiers and leave them set.
        if (enter) sendKeyTap(36, 0)
    }

    /** 发送退格键。 */
    fun sendBackspace(isRepeat: Boolean = false) = sendKeyTap(51, null, isRepeat)
    /** 按归一化坐标发送鼠标事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendMouseNormalized(xFraction: Float, yFraction: Float, action: Int, button: Int, clickCount: Int) {
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        // Absolute coordinates stay unclamped for popup hit-testing and drag offsets, while
        // texture coordinates are clamped to the window. For example, width 1000 and xFraction 1.2
        // give absoluteX 1200 but textureX 1000.
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        // Action 1 is a press and 2 a release. A release also counts as a drag action, so it
        // follows the captured target.
        val isDownAction  = action == 1
        val isDragAction  = action == 3 || action == 2
        val isUpAction    = action == 2
        // 拖拽中或松开时继续发往按下时锁定的窗口。
        val capturedTargetId = dragTargetWindowId
        // Once a press has set a target, drag and release events skip hit-testing. For example, a
        // popup captured at relX 300 with width 200 still gets x 300 when the finger reaches
        // absoluteX 600.
        if (isDragAction && capturedTargetId != 0) {
            // A popup target gets coordinates relative to its stored offset, and the main window
            // gets clamped texture coordinates.
            val (targetX, targetY) = if (capturedTargetId != windowId)
                Pair(absoluteX - dragTargetRelX, absoluteY - dragTargetRelY)
            else Pair(textureX, textureY)
            dragPoint = G0.q.d(targetX, targetY)
            // The release clears the capture before sending, so the next event is hit-tested
            // again. The flags value read earlier is still sent with this event.
            if (isUpAction) {
                dragTargetWindowId = 0; dragTargetRelX  = 0f; dragTargetRelY  = 0f
                if (flags != 0) _stickyModifiers.value = 0
            }
            OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, capturedTargetId, targetX, targetY, action, button, clickCount, flags)
            return
        }
        // The list is searched from its end, so later entries win where popups overlap. Only kind
        // 2 entries whose parent is the active window and which are larger than 1x1 qualify, and
        // the edges count as inside.
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            // For example, a popup at relX 300, relY 100 that is clicked at absolute 350,180
            // receives 50,80.
            val relativeX = absoluteX - targetHit.relX
            val relativeY = absoluteY - targetHit.relY
            // A press over a popup captures it and stores its offset, so later drags can be
            // translated even outside the popup.
            if (isDownAction) {
                dragTargetWindowId = targetHit.windowId
                dragPoint = G0.q.d(relativeX, relativeY)
                dragButton = button
                dragTargetRelX = targetHit.relX
                dragTargetRelY = targetHit.relY
            } else if (isUpAction && flags != 0) _stickyModifiers.value = 0
            OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, targetHit.windowId, relativeX, relativeY, action, button, clickCount, flags)
            return
        }
        // A press outside all popups captures the main window with a zero offset, so later drags
        // use the clamped texture coordinates.
        if (isDownAction) {
            dragTargetWindowId = windowId
            dragPoint = G0.q.d(textureX, textureY)
            dragButton = button
            dragTargetRelX = 0f
            dragTargetRelY = 0f
        } else if (isUpAction && flags != 0) {
            _stickyModifiers.value = 0
        }
        OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, windowId, textureX, textureY, action, button, clickCount, flags)
    }

    /** 直接按弹出窗口内坐标发送鼠标事件。 */
    fun sendPopoverMouseDirect(windowId: Int, x: Float, y: Float, normalX: Float, normalY: Float, eventType: Int, buttonState: Int, clickCount: Int) {
        // The coordinates are already local to windowId and are forwarded unchanged. Only event
        // types 1 and 2 change the capture state.
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val flags = _stickyModifiers.value
        when (eventType) {
            1 -> {
                dragTargetWindowId = windowId; dragPoint = G0.q.d(x, y); dragButton = buttonState; dragTargetRelX = normalX; dragTargetRelY = normalY
            }
            2 -> {
                // The capture is released only if it belongs to this window, so this release
                // cannot end a drag captured elsewhere.
                if (dragTargetWindowId == windowId) { dragTargetWindowId = 0; dragTargetRelX = 0f; dragTargetRelY = 0f }
                if (flags != 0) _stickyModifiers.value = 0
            }
        }
        OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, windowId, x, y, eventType, buttonState, clickCount, flags)
    }

    /** 直接按弹出窗口内坐标发送滚动事件，带阶段时走分阶段接口。 */
    fun sendPopoverScrollDirect(windowId: Int, x: Float, y: Float, deltaX: Float, deltaY: Float, phase: Int, momentumPhase: Int, precise: Boolean) {
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        // Only a precise event with both phases at 0 uses the plain scroll call; every other event
        // goes through the phased call.
        if (phase == 0 && momentumPhase == 0 && precise) {
            OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, windowId, x, y, deltaX, deltaY, precise, _stickyModifiers.value)
        } else {
            OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, windowId, x, y, deltaX, deltaY, precise, _stickyModifiers.value, phase, momentumPhase)
        }
    }

    /** 按归一化坐标发送滚动事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendScrollNormalized(xFraction: Float, yFraction: Float, deltaX: Float, deltaY: Float, precise: Boolean) {
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        // Uses the same coordinate conversion and popup hit-test as sendMouseNormalized, but
        // scrolling keeps no capture state and never clears sticky modifiers.
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, targetHit.windowId, absoluteX - targetHit.relX, absoluteY - targetHit.relY, deltaX, deltaY, precise, flags)
            return
        }
        OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, windowId, textureX, textureY, deltaX, deltaY, precise, flags)
    }

    /** 按归一化坐标发送带阶段的滚动事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendScrollNormalizedPhased(xFraction: Float, yFraction: Float, deltaX: Float, deltaY: Float, phase: Int, momentumPhase: Int, precise: Boolean) {
        // Each phased event is hit-tested on its own, so a gesture that crosses a popup edge can
        // change its target partway through.
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, targetHit.windowId, absoluteX - targetHit.relX, absoluteY - targetHit.relY, deltaX, deltaY, precise, flags, phase, momentumPhase)
            return
        }
        OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, windowId, textureX, textureY, deltaX, deltaY, precise, flags, phase, momentumPhase)
    }

}
