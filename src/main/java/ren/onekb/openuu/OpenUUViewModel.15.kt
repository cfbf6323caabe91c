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
    // 当前可见的窗口拓扑列表，包括弹出子窗口。
    // 当前主窗口 ID。
    private val _activeWindowId = MutableStateFlow(0)
    // 视频阶段，仅在 ws.video_ready 时允许键盘和文本输入。
    private val _videoStage = MutableStateFlow("")
    // 归一化光标位置，发送文件时作为落点。
    private val _cursorPos = MutableStateFlow(e0.c(G0.q.d(0.5f, 0.5f)))
    // 粘滞修饰键，发送一次按键或松开鼠标后清零。
    // 是否允许远程控制输入。
    private val _allowControl = MutableStateFlow(true)

}
