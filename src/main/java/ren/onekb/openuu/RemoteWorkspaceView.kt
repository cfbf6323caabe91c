/*
 * The remote workspace screen, shown while the view model is in the remote workspace: a top bar,
 * the remote video canvas with its banners, hints and zoom controls, the keyboard with the
 * shortcut panel, and the session settings sheet. Holds shared composable pieces for it: two
 * button bodies and a hint shown while right click is armed. As private top-level vals, each
 * lambda is created once and reused, not rebuilt on every recomposition. All visible text is
 * looked up by key through tr.
 *
 * The screen's callbacks go through the dispatcher classes of this package (ModeCallback,
 * SwitchableViewModelFunction, ConstantSupplier ...), which call the handlers at the end of this
 * file. Those handlers return their result as Any, since the dispatchers return it from invoke.
 */
package ren.onekb.openuu

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AdsClick
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2
import androidx.compose.ui.viewinterop.AndroidView
import app.remote.ui.runIn
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent
import app.ui.screens.LinkDiagnosticsBottomSheet
import app.ui.screens.ShortcutPanel
import kotlinx.coroutines.delay
import scroll.InertialScroll
import snug.SnugDensity
import snug.SnugSpec

/**
 * Typed as a RowScope extension so it fits Material 3 button content slots, which lay their
 * children out in a row.
 */
private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = tr("btn.cancel"))
}

/**
 * The icon is 18dp and sits 6dp before the label; its null content description leaves the text as
 * the only spoken label.
 */
private val backButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(text = tr("btn.back"))
}

// Hint shown while the next tap is sent as a right click.
private val rightClickArmedHint: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon is stacked above the label, both centred, with 6dp between them, inside 12dp
        // horizontal and 6dp vertical padding.
        Icon(Icons.Filled.AdsClick, null, Modifier.size(14.dp), Color(0xFFF59E0B))
        Text(
            text = tr("ws.right_click_armed"),
            color = Color(0xFFFDE68A),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * isCurrent is false while this screen animates out; its back handling and open sheets end then.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun RemoteWorkspaceView(viewModel: OpenUUViewModel, onBack: () -> Unit, onDisconnect: () -> Unit, isCurrent: Boolean) {
    val colors = ThemeContent.LocalColors.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val scrollScope = rememberCoroutineScope()
    val touchModeState = viewModel.touchMode.collectAsState()
    val allowControlState = viewModel.allowControl.collectAsState()
    val touchMode = touchModeState.value
    val allowControl = allowControlState.value
    val videoFitMode by viewModel.videoFitMode.collectAsState()
    val telemetry by viewModel.videoTelemetry.collectAsState()
    val activeWindowId by viewModel.activeWindowId.collectAsState()
    val topology by viewModel.windowTopology.collectAsState()
    val popoverReadyIds by viewModel.popoverReadyIds.collectAsState()
    val cursorPos by viewModel.cursorPos.collectAsState()
    val cursorKind by viewModel.cursorKind.collectAsState()
    val rightClickArmed by viewModel.rightClickArmed.collectAsState()
    val remoteBanner by viewModel.remoteBanner.collectAsState()
    val newWindowBanner by viewModel.newWindowBanner.collectAsState()
    val touchFeedback by viewModel.touchFeedback.collectAsState()
    val autoImeOnInputTap by viewModel.autoImeOnInputTap.collectAsState()
    val adaptState by viewModel.activeAdaptState.collectAsState()
    val splitFocus by viewModel.activeSplitFocus.collectAsState()
    val bezelMode by viewModel.remoteBezelMode.collectAsState()
    val linkQuality by viewModel.linkQuality.collectAsState()
    val stickyModifiers by viewModel.stickyModifiers.collectAsState()
    val videoStage by viewModel.videoStage.collectAsState()

    val zoom = rememberInit<MutableFloatState>(5)
    val pan = rememberInit<MutableState<Long>>(4)
    val zoomSingleFingerMode = rememberInit<MutableState<ZoomSingleFingerMode>>(8)
    val showSheet = rememberInit<MutableState<Boolean>>(11)
    val showShortcuts = rememberInit<MutableState<Boolean>>(7)
    val showGuide = rememberInit<MutableState<Boolean>>(2)
    val showLinkDiagnostics = remember { mutableStateOf(false) }
    val showDebugHud = rememberInit<MutableState<Boolean>>(2)
    val showWindows = rememberInit<MutableState<Boolean>>(2)
    val transientToast = rememberInit<MutableState<String?>>(3)
    val composingText = rememberInit<MutableState<String?>>(3)
    val viewportDp = rememberInit<MutableState<Long>>(4)
    val imeRequest = rememberInit<MutableLongState>(10)
    val focusedInputNormY = remember { mutableFloatStateOf(0.5f) }
    val gestureVisual = remember { mutableStateOf(GestureVisualState()) }
    val fullBleedCanvas = remember { mutableStateOf(viewModel.prefs.getBoolean("full_bleed_canvas", false)) }
    val showFirstGestureHint = remember { mutableStateOf(SwitchableSupplier(2, viewModel.prefs).invoke() as Boolean) }

    val activeItem = topology.firstOrNull { it.windowId == activeWindowId }
    val isFullDesktop = activeWindowId == 0x7FFFFF00
    val snapLabel = touchFeedback?.takeIf { it.snapped }?.controlLabel.orEmpty()

    BackHandler(enabled = isCurrent, onBack = onBack)
    val activity = remember(context) { context.findActivity() }
    if (activity != null) {
        DisposableEffect(activity, effect = SwitchableFunction(2, activity) as DisposableEffectScope.() -> DisposableEffectResult)
    }
    // The outgoing screen closes its sheet and keyboard.
    DisposableEffect(isCurrent, effect = ModeCallback(showSheet as M.f0_2<Boolean>, showShortcuts as M.f0_2<Boolean>) as DisposableEffectScope.() -> DisposableEffectResult)
    // A new window starts unzoomed.
    LaunchedEffect(activeWindowId) { ComposedSupplier(pan as M.f0_2<Long>, zoom as M.c0_2, zoomSingleFingerMode as M.f0_2<ZoomSingleFingerMode>).invoke() }
    LaunchedEffect(transientToast.value) {
        if (transientToast.value != null) {
            delay(1_800)
            transientToast.value = null
        }
    }
    // The phone canvas in dp is what the snug viewport fits the host window to.
    LaunchedEffect(viewportDp.value, activeWindowId) {
        val size = viewportDp.value.toOffset()
        if (size.x > 0f) viewModel.syncSnugViewport(size.x, size.y, density.density, minOf(size.x, size.y) >= 600f)
    }
    // Tapping into a text field on the host opens the keyboard when the setting allows it.
    LaunchedEffect(touchFeedback) {
        val feedback = touchFeedback ?: return@LaunchedEffect
        if (feedback.imeFocused && autoImeOnInputTap && allowControl) {
            focusedInputNormY.floatValue = feedback.normY
            showShortcuts.value = true
            imeRequest.longValue += 1
        }
    }
    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        SwitchableViewModelFunction(viewModel, 6) as (Uri?) -> Unit,
    )
    val bezel = bezelMode == RemoteBezelMode.HANDHELD_BEZEL
    // The Java dispatchers declare the compile-only names of the state types (M.f0_2 is
    // MutableState, M.c0_2 MutableFloatState, M.d0_2 MutableLongState, M.Y0_2 State).
    val onShowKeyboard = ActivitySupplier(
        allowControl, showShortcuts as M.f0_2<Boolean>, showSheet as M.f0_2<Boolean>, showGuide as M.f0_2<Boolean>, imeRequest as M.d0_2, transientToast as M.f0_2<String?>,
    ) as () -> Unit

    Column(Modifier.fillMaxSize().background(colors.canvas)) {
        Box(Modifier.fillMaxWidth().weight(1f)) {
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(top = if (fullBleedCanvas.value && !bezel) 0.dp else 48.dp)
                    .then(if (bezel) Modifier.drawBehind(SwitchableFunction(3, colors) as DrawScope.() -> Unit) else Modifier)
                    .padding(if (bezel) 10.dp else 0.dp),
            ) {
                if (activeWindowId == 0) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        RemoteConnectingBackdropContent(colors, "").invoke()
                    }
                } else BoxWithConstraints(Modifier.fillMaxSize()) {
                    RemoteVideoCanvasContent(
                        density,
                        { logical -> (SwitchableViewModelFunction(viewModel, 14) as (Size) -> Unit)(Size(logical.first, logical.second)) },
                        NumericBiFunction(viewportDp as M.Y0_2<Long>, 2) as (Float, Float) -> Unit,
                        telemetry,
                        viewModel,
                        ChatPanes.resolve(activeItem, adaptState),
                        splitFocus,
                        videoFitMode,
                        zoom.floatValue,
                        WindowInsets.ime.getBottom(density).toFloat(),
                        focusedInputNormY.floatValue,
                        pan.value.toOffset(),
                        topology.filter { it.kind == 2 && it.parentWindowId == activeWindowId },
                        zoomSingleFingerMode.value,
                        touchMode,
                        { z, p ->
                            zoom.floatValue = z.coerceIn(1f, 4f)
                            pan.value = packFloats(p.x, p.y)
                        },
                        SwitchableFunction(4, focusedInputNormY) as (Float) -> Unit,
                        { transientToast.value = it },
                        { showSheet.value = true },
                        // A watched pin's session cycles through the watched pins, the full desktop through its windows.
                        { step -> if (!adaptState.pinId.isNullOrEmpty()) viewModel.cycleWatchedPin(step) else viewModel.cycleTopWindow(step) },
                        activeWindowId,
                        allowControl,
                        LocalHapticFeedback.current,
                        { side -> viewModel.setSplitFocus(if (side == "right") PrineRenSplitFocus.LEFT_LIST else PrineRenSplitFocus.RIGHT_CHAT) },
                        gestureVisual,
                        colors,
                        snapLabel,
                        cursorPos,
                        cursorKind,
                        transientToast.value,
                        showDebugHud.value,
                        "${linkQuality.linkMode} · ${linkQuality.rttMs} ms",
                        scrollScope,
                        popoverReadyIds,
                        if (bezel) 18f else 0f,
                    )
                }
                if (zoom.floatValue > 1.01f) {
                    Box(Modifier.align(Alignment.CenterEnd)) {
                        RemoteWorkspaceZoomModeGroup(colors, zoomSingleFingerMode, zoom, touchModeState, allowControlState, pan)
                    }
                }
                if (rightClickArmed && touchMode == TouchMode.DIRECT_TOUCH) {
                    Surface(Modifier.align(Alignment.BottomCenter).padding(bottom = 56.dp), RoundedCornerShape(12.dp), Color(0xE82A1D06)) {
                        rightClickArmedHint()
                    }
                }
                CanvasHints(colors, viewModel.prefs, showFirstGestureHint, videoStage == "ws.video_ready", snapLabel, gestureVisual)
            }
            Column(Modifier.fillMaxWidth()) {
                WorkspaceTopBar(
                    colors,
                    activeItem?.title?.takeIf { it.isNotBlank() } ?: if (isFullDesktop) tr("ws.full_desktop_title") else "",
                    onBack,
                    onShowKeyboard,
                    if (allowControl) ViewModelSupplier(0, showWindows as M.f0_2<Boolean>, viewModel) as () -> Unit else null,
                ) { showSheet.value = true }
                val banner = newWindowBanner
                if (banner != null) {
                    Surface(Modifier.fillMaxWidth(), color = colors.elevated) {
                        RawComposable(NewWindowFollowBannerContent(banner, colors, viewModel, allowControlState, showWindows))
                    }
                }
                AnimatedVisibility(visible = remoteBanner != null) {
                    remoteBanner?.let { RemoteBannerCard(colors, it) }
                }
            }
        }
        AnimatedVisibility(visible = showShortcuts.value && allowControl) {
            Column {
                ShortcutPanel(
                    colors,
                    composingText.value.orEmpty(),
                    { showShortcuts.value = false },
                    true,
                    onShowKeyboard,
                    stickyModifiers,
                    SwitchableViewModelFunction(viewModel, 7) as (Int) -> Unit,
                    SwitchableViewModelFunction(viewModel, 8) as (Int) -> Unit,
                    SwitchableViewModelFunction(viewModel, 9) as (String) -> Unit,
                    SwitchableBiFunction(viewModel, 1) as (Int, Int) -> Unit,
                    { viewModel.pushClipboardTextToHost() },
                ).invoke(this@AnimatedVisibility)
                DirectRemoteImeHost(viewModel, imeRequest.longValue) { composingText.value = it }
            }
        }
    }

    if (showSheet.value && isCurrent) {
        ModalBottomSheet(onDismissRequest = { showSheet.value = false }, containerColor = colors.surface) {
            SessionControlSheet(
                viewModel, colors, touchMode, videoFitMode, telemetry, videoStage, zoom, pan, zoomSingleFingerMode,
                activeWindowId != 0, isFullDesktop, fullBleedCanvas, showDebugHud, gestureVisual, autoImeOnInputTap, adaptState, bezelMode,
                onPickFile = { pickFile.launch("*/*") },
                onOpenGestureGuide = { showGuide.value = true },
                onOpenLinkDiagnostics = { showSheet.value = false; showLinkDiagnostics.value = true },
                onDisconnect = onDisconnect,
                onDismiss = { showSheet.value = false },
            )
        }
    }
    if (showWindows.value && isCurrent) AppWindowSheet(viewModel, colors, showWindows)
    if (showGuide.value) {
        AlertDialog(
            onDismissRequest = { showGuide.value = false },
            confirmButton = {
                TextButton(onClick = PreferenceSupplier(viewModel.prefs, showGuide as M.f0_2<Boolean>, 1) as () -> Unit, content = GestureGuideButtonContent(colors))
            },
            title = { Text(tr("ws.action_gestures")) },
            text = { Text(tr("ws.first_gesture_hint")) },
        )
    }
    if (showLinkDiagnostics.value) LinkDiagnosticsBottomSheet(viewModel, true) { showLinkDiagnostics.value = false }
}

/** RemoteWorkspaceView drawn again by its restart (CandidateWindowWrapper index 1); the flags aren't needed. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun candidateWindowPanel(viewModel: OpenUUViewModel, onBack: () -> Unit, onDisconnect: () -> Unit, isCurrent: Boolean, changed: Int, default: Int): Any {
    RemoteWorkspaceView(viewModel, onBack, onDisconnect, isCurrent)
    return Unit
}

/**
 * The video canvas drawn again by its restart (ParameterBundleFunction): its thirty values in the restart's order, then
 * four flag words it doesn't need. What the canvas reads from the composition (density, haptics, gesture badge,
 * colours, scroll scope) is read here again. Values of one type go to RemoteVideoCanvasContent's parameters of that
 * type in the order both lists give them, since nothing in the tree tells them apart otherwise.
 */
@Suppress("UNUSED_PARAMETER", "LongParameterList")
internal fun recomposeWorkspaceContent(
    viewModel: OpenUUViewModel, activeWindowId: Int, activePopovers: List<WindowTopologyItem>, popoverReadyIds: Set<Int>,
    touchMode: TouchMode, videoFitMode: VideoFitMode, chatPanes: ChatPanes?, splitFocus: PrineRenSplitFocus, zoom: Float,
    pan: Long, zoomSingleFingerMode: ZoomSingleFingerMode, allowControl: Boolean, onViewportDpSizeChanged: (Float, Float) -> Unit,
    cursorPos: Long, snapLabel: String, telemetry: VideoTelemetry, cursorKind: String, showDebugHud: Boolean, transientToast: String?,
    onViewportLogicalSizeChanged: (Pair<Float, Float>) -> Unit, imeOcclusionPx: Float, focusedInputNormY: Float,
    onFocusedInputNormYChanged: (Float) -> Unit, onThreeFingerTap: () -> Unit, onTransientToast: (String) -> Unit,
    onThreeFingerVerticalSwipe: (Int) -> Unit, onZoomPanChanged: (Float, Offset) -> Unit, linkBadge: String,
    onEdgeSplitSwipe: (String) -> Unit, cornerRadiusDp: Float, changed: Int, changed1: Int, changed2: Int, changed3: Int,
    composer: Composer, force: Int,
): Any = runIn(composer) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        RemoteVideoCanvasContent(
            LocalDensity.current, onViewportLogicalSizeChanged, onViewportDpSizeChanged, telemetry, viewModel, chatPanes, splitFocus,
            videoFitMode, zoom, imeOcclusionPx, focusedInputNormY, pan.toOffset(), activePopovers, zoomSingleFingerMode, touchMode,
            onZoomPanChanged, onFocusedInputNormYChanged, onTransientToast, onThreeFingerTap, onThreeFingerVerticalSwipe,
            activeWindowId, allowControl, LocalHapticFeedback.current, onEdgeSplitSwipe, remember { mutableStateOf(GestureVisualState()) },
            ThemeContent.LocalColors.current, snapLabel, cursorPos.toOffset(), cursorKind, transientToast, showDebugHud, linkBadge,
            rememberCoroutineScope(), popoverReadyIds, cornerRadiusDp,
        )
    }
}

/**
 * The session controls drawn again by their restart (StateBundleFunction): the sheet's forty values in the restart's
 * order, then four flag words it doesn't need; the colours and the diagnostics flag come from the composition as in
 * SessionControlSheet. Values of one type go to SessionControlSheetContent's parameters of that type in the order both
 * lists give them, since nothing in the tree tells them apart otherwise.
 */
@Suppress("UNUSED_PARAMETER", "LongParameterList")
internal fun recomposeWorkspaceControls(
    touchMode: TouchMode, onSelectSnugDensity: (SnugDensity) -> Unit, onRightClick: () -> Unit, streamQualityPreset: StreamQualityPreset,
    videoTelemetry: VideoTelemetry, videoStage: String, videoFitMode: VideoFitMode, zoom: Float, privacyCurtainEnabled: Boolean,
    privacyLockOnExit: Boolean, adaptState: PrineRenAdaptState, snugSpec: SnugSpec, hasActiveWindow: Boolean, fullBleedCanvas: Boolean,
    autoImeOnInputTap: Boolean, privacyStatusMessage: String, showDebugHud: Boolean, isFullDesktop: Boolean,
    remoteBezelMode: RemoteBezelMode, onToggleSnug: () -> Unit, onSelectBezelMode: (RemoteBezelMode) -> Unit,
    onToggleSnugFollowRotation: () -> Unit, onPushClipboard: () -> Unit, onSelectQuality: (StreamQualityPreset) -> Unit,
    onToggleAutoIme: () -> Unit, onRefreshKeyframe: () -> Unit, onPickFile: () -> Unit, onRestoreSnugWindowsNow: () -> Unit,
    onSelectTouchMode: (TouchMode) -> Unit, onOpenLinkDiagnostics: () -> Unit, onToggleDebugHud: () -> Unit,
    onTogglePrivacyCurtain: (Boolean, Boolean) -> Unit, onToggleFullBleedCanvas: () -> Unit, onResizeToViewport: () -> Unit,
    onOpenGestureGuide: () -> Unit, onToggleVirtualDisplay: () -> Unit, onDisconnect: () -> Unit, onDismiss: () -> Unit,
    onZoomReset: () -> Unit, onToggleFitMode: () -> Unit, changed: Int, changed1: Int, changed2: Int, changed3: Int,
    composer: Composer, force: Int,
): Any = runIn(composer) {
    Column {
        SessionControlSheetContent(
            rememberInit<MutableState<Boolean>>(0), ThemeContent.LocalColors.current, snugSpec, videoStage,
            onRightClick, zoom, onSelectSnugDensity, onToggleSnug, privacyCurtainEnabled, privacyLockOnExit, privacyStatusMessage,
            onToggleSnugFollowRotation, onPushClipboard, remoteBezelMode, hasActiveWindow, onToggleAutoIme, onRefreshKeyframe,
            adaptState, fullBleedCanvas, videoFitMode, onPickFile, onRestoreSnugWindowsNow, autoImeOnInputTap, touchMode,
            streamQualityPreset, showDebugHud, onTogglePrivacyCurtain, videoTelemetry, onOpenLinkDiagnostics, isFullDesktop,
            onToggleDebugHud, onToggleFullBleedCanvas, onSelectBezelMode, onResizeToViewport, onOpenGestureGuide,
            onToggleVirtualDisplay, onDisconnect, onDismiss, onSelectQuality, onZoomReset, onToggleFitMode, onSelectTouchMode,
        ).invoke(this)
    }
}

/** The first-gesture hint chip, and the badge naming the control a touch snapped to. */
@Composable
private fun BoxScope.CanvasHints(
    colors: PrineRenColors,
    prefs: SharedPreferences,
    showFirstGestureHint: MutableState<Boolean>,
    videoReady: Boolean,
    snapLabel: String,
    gestureVisual: MutableState<GestureVisualState>,
) {
    AnimatedVisibility(
        visible = showFirstGestureHint.value && videoReady,
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
    ) {
        RawComposable3(this, GestureHintChip(colors, prefs, showFirstGestureHint))
    }
    AnimatedVisibility(
        visible = snapLabel.isNotEmpty(),
        modifier = Modifier.align(Alignment.BottomStart).padding(12.dp),
    ) {
        GestureBadge(snapLabel, colors, gestureVisual).invoke(this)
    }
}

@Composable
private fun WorkspaceTopBar(colors: PrineRenColors, title: String, onBack: () -> Unit, onShowKeyboard: () -> Unit, onWindows: (() -> Unit)?, onSettings: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(48.dp).background(colors.canvas.copy(alpha = 0.92f)).padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onBack, content = backButtonContent)
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = colors.ink,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (onWindows != null) IconButton(onClick = onWindows) {
            Icon(Icons.Filled.DesktopWindows, contentDescription = tr("workspace.windows"), tint = colors.ink)
        }
        IconButton(onClick = onShowKeyboard) {
            Icon(Icons.Filled.Keyboard, contentDescription = tr("ws.ime_focus_input"), tint = colors.ink)
        }
        IconButton(onClick = onSettings) {
            Icon(Icons.Filled.Tune, contentDescription = tr("workspace.settings"), tint = colors.ink)
        }
    }
}

/** The host's notification, shown until the view model clears it. */
@Composable
private fun RemoteBannerCard(colors: PrineRenColors, banner: RemoteNotificationBanner) {
    Surface(Modifier.fillMaxWidth().padding(8.dp), RoundedCornerShape(12.dp), colors.elevated, shadowElevation = 4.dp) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(banner.title, color = colors.ink, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (banner.subtitle.isNotBlank()) Text(banner.subtitle, color = colors.muted, fontSize = 12.sp, maxLines = 1)
            if (banner.body.isNotBlank()) Text(banner.body, color = colors.ink, fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Builds the settings sheet's content from the session's values and the view model's actions. */
@Suppress("UNCHECKED_CAST", "LongParameterList")
@Composable
private fun androidx.compose.foundation.layout.ColumnScope.SessionControlSheet(
    viewModel: OpenUUViewModel,
    colors: PrineRenColors,
    touchMode: TouchMode,
    videoFitMode: VideoFitMode,
    telemetry: VideoTelemetry,
    videoStage: String,
    zoom: MutableFloatState,
    pan: MutableState<Long>,
    zoomSingleFingerMode: MutableState<ZoomSingleFingerMode>,
    hasActiveWindow: Boolean,
    isFullDesktop: Boolean,
    fullBleedCanvas: MutableState<Boolean>,
    showDebugHud: MutableState<Boolean>,
    gestureVisual: MutableState<GestureVisualState>,
    autoImeOnInputTap: Boolean,
    adaptState: PrineRenAdaptState,
    bezelMode: RemoteBezelMode,
    onPickFile: () -> Unit,
    onOpenGestureGuide: () -> Unit,
    onOpenLinkDiagnostics: () -> Unit,
    onDisconnect: () -> Unit,
    onDismiss: () -> Unit,
) {
    val showDiagnostics = remember(calculation = ConstantSupplier(0)) as MutableState<Boolean>
    val snugSpec by viewModel.snugSpec.collectAsState()
    val streamQuality by viewModel.streamQualityPreset.collectAsState()
    val privacyCurtainEnabled by viewModel.privacyCurtainEnabled.collectAsState()
    val privacyLockOnExit by viewModel.privacyLockOnExit.collectAsState()
    val privacyStatusMessage by viewModel.privacyStatusMessage.collectAsState()
    fun action(kind: Int) = SwitchableViewModelSupplier(viewModel, kind) as () -> Unit
    val onSwitchAutoIme = SwitchableViewModelFunction(viewModel, 11) as (Boolean) -> Unit
    SessionControlSheetContent(
        showDiagnostics,
        colors,
        snugSpec,
        videoStage,
        action(1),
        zoom.floatValue,
        SwitchableViewModelFunction(viewModel, 13) as (SnugDensity) -> Unit,
        action(3),
        privacyCurtainEnabled,
        privacyLockOnExit,
        privacyStatusMessage,
        { viewModel.toggleSnugFollowRotation() },
        action(2),
        bezelMode,
        hasActiveWindow,
        { onSwitchAutoIme(!autoImeOnInputTap) },
        action(6),
        adaptState,
        fullBleedCanvas.value,
        videoFitMode,
        onPickFile,
        action(11),
        autoImeOnInputTap,
        touchMode,
        streamQuality,
        showDebugHud.value,
        SwitchableBiFunction(viewModel, 3) as (Boolean, Boolean) -> Unit,
        telemetry,
        { action(8)(); onOpenLinkDiagnostics() },
        isFullDesktop,
        { showDebugHud.value = !showDebugHud.value },
        PreferenceSupplier(viewModel.prefs, fullBleedCanvas as M.f0_2<Boolean>, 0) as () -> Unit,
        SwitchableViewModelFunction(viewModel, 12) as (RemoteBezelMode) -> Unit,
        action(12),
        onOpenGestureGuide,
        { viewModel.toggleVirtualDisplayAdapt(!adaptState.useVirtualDisplay) },
        onDisconnect,
        onDismiss,
        ModeCallback(1, showDebugHud as M.f0_2<Boolean>, viewModel) as (StreamQualityPreset) -> Unit,
        ComposedSupplier(zoom as M.c0_2, pan as M.f0_2<Long>, zoomSingleFingerMode as M.f0_2<ZoomSingleFingerMode>) as () -> Unit,
        ViewModelSupplier(3, pan as M.f0_2<Long>, viewModel) as () -> Unit,
        ModeCallback(0, gestureVisual as M.f0_2<GestureVisualState>, viewModel) as (TouchMode) -> Unit,
    ).invoke(this)
}

/**
 * The touch-mode section as its restart (TouchModeComposeWrapper index 2) draws it: the mode
 * choice, one action a mode, then three switches, each with its action.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun touchModeSection(
    mode: TouchMode, firstOn: Boolean, secondOn: Boolean, thirdOn: Boolean, onDirectTouch: () -> Unit, onTrackpad: () -> Unit,
    onFirst: () -> Unit, onSecond: () -> Unit, onThird: () -> Unit, changed: Int,
): Any {
    RemoteTouchOptions(mode) { if (it == TouchMode.TRACKPAD) onTrackpad() else onDirectTouch() }
    Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Switch(firstOn, { onFirst() })
        Switch(secondOn, { onSecond() })
        Switch(thirdOn, { onThird() })
    }
    return Unit
}

/**
 * The hidden field that takes the phone keyboard's input for the host. Each new request number
 * focuses it and shows the keyboard, once at once and once more after the layout has settled.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun DirectRemoteImeHost(viewModel: OpenUUViewModel, request: Long, onComposing: (String) -> Unit) {
    val hostEditText = rememberInit<MutableState<View?>>(9)
    val currentOnComposing = rememberUpdatedState(onComposing)
    AndroidView(
        factory = SwitchableViewModelFunction(viewModel, 1) as (Context) -> View,
        modifier = Modifier.size(1.dp),
        update = { view ->
            val edit = view as DirectRemoteImeEditText
            hostEditText.value = edit
            edit.onComposingCallback = { currentOnComposing.value(it) }
            if (request > 0 && request != edit.lastShownSeq) {
                edit.lastShownSeq = request
                edit.post(SwitchableTaskRunnable(3, edit))
                edit.postDelayed(SwitchableRunnable(0, request, edit), 300)
            }
        },
    )
    DisposableEffect(Unit) { DirectRemoteImeHostDisposable(hostEditText, currentOnComposing) }
}

/** Runs a composable of the decompiled form, a function of the composer and its change flags. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun RawComposable(content: Any) = (content as (Composer, Int) -> Unit)(currentComposer, 0)

@Suppress("UNCHECKED_CAST")
@Composable
private fun RawComposable3(scope: AnimatedVisibilityScope, content: Any) =
    (content as (AnimatedVisibilityScope, Composer, Int) -> Unit)(scope, currentComposer, 0)

@Suppress("UNCHECKED_CAST")
@Composable
private fun <T> rememberInit(kind: Int): T = remember(calculation = ConstantSupplier(kind)) as T

private fun Long.toOffset() = Offset(unpackFloat1(this), unpackFloat2(this))

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

// Delegated-state accessors of the decompiled pieces (NewWindowFollowBannerContent, GestureHintChip).
internal fun `RemoteWorkspaceView$lambda$18`(state: State<Boolean>): Boolean = state.value

internal fun `RemoteWorkspaceView$lambda$6`(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun `RemoteWorkspaceView$lambda$85`(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// ---- Handlers called by the dispatcher classes.

/** The keyboard button: with control allowed it opens the shortcut panel and asks for the keyboard. */
fun onCounterStateAction(
    enabled: Boolean,
    showShortcuts: MutableState<Boolean>,
    showSheet: MutableState<Boolean>,
    showGuide: MutableState<Boolean>,
    imeRequest: MutableLongState,
    transientToast: MutableState<String?>,
): Any {
    if (!enabled) {
        transientToast.value = L10n.t("ws.adapt_readonly")
        return Unit
    }
    showSheet.value = false
    showGuide.value = false
    showShortcuts.value = true
    imeRequest.longValue += 1
    return Unit
}

/** Turns the phone to landscape or back, with the picture unzoomed and the panels closed. */
fun onActivityStateAction(
    landscape: Boolean,
    activity: Activity,
    zoom: MutableFloatState,
    pan: MutableState<Long>,
    showSheet: MutableState<Boolean>,
    showShortcuts: MutableState<Boolean>,
): Any {
    activity.requestedOrientation =
        if (landscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    zoom.floatValue = 1f
    pan.value = 0L
    showSheet.value = false
    showShortcuts.value = false
    return Unit
}

/** Resets zoom and pan and goes back to page scrolling (the zoom reset of the settings sheet). */
fun updateWorkspaceStates(zoom: MutableFloatState, pan: MutableState<Long>, zoomSingleFingerMode: MutableState<ZoomSingleFingerMode>): Any {
    zoom.floatValue = 1f
    pan.value = 0L
    zoomSingleFingerMode.value = ZoomSingleFingerMode.SCROLL_PAGE
    return Unit
}

/** Resets zoom and pan and keeps the single-finger mode (a new window starts unzoomed). */
@Suppress("UNUSED_PARAMETER")
fun onFloatStatesUpdate(zoom: MutableFloatState, pan: MutableState<Long>, zoomSingleFingerMode: MutableState<ZoomSingleFingerMode>): Any {
    zoom.floatValue = 1f
    pan.value = 0L
    return Unit
}

// Initial values of the screen's remembered states.
fun createSheetState(): MutableState<Boolean> = mutableStateOf(false)
fun createFlagState(): MutableState<Boolean> = mutableStateOf(false)
fun createTextState(): MutableState<String?> = mutableStateOf(null)
fun createOffsetState(): MutableState<Long> = mutableStateOf(0L)
fun createScaleState(): MutableFloatState = mutableFloatStateOf(1f)
fun createIndexState(): MutableState<Int?> = mutableStateOf(null)
fun createVisibilityState(): MutableState<Boolean> = mutableStateOf(false)
fun createSelectionState(): MutableState<ZoomSingleFingerMode> = mutableStateOf(ZoomSingleFingerMode.SCROLL_PAGE)
fun createFocusState(): MutableState<View?> = mutableStateOf(null)
fun createTimestampState(): MutableLongState = mutableLongStateOf(0L)
fun createMenuState(): MutableState<Boolean> = mutableStateOf(false)

fun combineFloats(first: Float, second: Float): Any = first to second

/** Back closes the first open panel, and leaves the screen when none is open. */
fun onViewportAction(
    leave: () -> Any?,
    first: MutableState<Boolean>,
    second: MutableState<Boolean>,
    third: MutableState<Boolean>,
    fourth: MutableState<Boolean>,
    fifth: MutableState<Boolean>,
    sixth: MutableState<Boolean>,
    seventh: MutableState<Boolean>,
    eighth: MutableState<Boolean>,
): Any {
    val open = listOf(first, second, third, fourth, fifth, sixth, seventh, eighth).firstOrNull { it.value }
    if (open != null) open.value = false else leave()
    return Unit
}

/** A new touch mode; the gesture feedback of the old one is cleared. */
fun onTouchModeSelected(viewModel: OpenUUViewModel, feedback: MutableState<*>, mode: TouchMode): Any {
    viewModel.setTouchMode(mode)
    @Suppress("UNCHECKED_CAST")
    if (feedback.value is GestureVisualState) (feedback as MutableState<GestureVisualState>).value = GestureVisualState()
    return Unit
}

@Suppress("UNUSED_PARAMETER")
fun onQualityPresetSelected(viewModel: OpenUUViewModel, state: MutableState<*>, preset: StreamQualityPreset): Any {
    viewModel.selectQuality(preset)
    return Unit
}

/** When the effect ends, both panels close. */
fun onStatesEffect(first: MutableState<Boolean>, second: MutableState<Boolean>, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose {
        first.value = false
        second.value = false
    }

/** Calls the callback held in the state with an item and its new checked value. */
@Suppress("UNCHECKED_CAST")
fun onItemToggle(callback: State<*>, index: Int, checked: Boolean): Any =
    (callback.value as (Int, Boolean) -> Unit)(index, checked)

@Suppress("UNCHECKED_CAST")
fun onItemCheck(callback: State<*>, index: Int, checked: Boolean): Any =
    (callback.value as (Int, Boolean) -> Unit)(index, !checked)

/** Stores an x, y pair (here the canvas size in dp) as a packed Offset. */
fun onOffsetChange(state: MutableState<Long>, x: Float, y: Float): Any {
    state.value = packFloats(x, y)
    return Unit
}

/** The full-bleed canvas switch, kept in the preferences. */
fun onBezelPreferences(prefs: SharedPreferences, fullBleedCanvas: MutableState<Boolean>): Any {
    fullBleedCanvas.value = !fullBleedCanvas.value
    prefs.edit().putBoolean("full_bleed_canvas", fullBleedCanvas.value).apply()
    return Unit
}

/** The gesture guide was read: the first-gesture hint is not shown again. */
fun onPreferencesStateAction(prefs: SharedPreferences, show: MutableState<Boolean>): Any {
    prefs.edit().putBoolean("prineren_remote_gesture_hint_v1", true).apply()
    show.value = false
    return Unit
}

/** Whether the first-gesture hint is still to be shown. */
fun onPreferencesAction(prefs: SharedPreferences): Any = !prefs.getBoolean("prineren_remote_gesture_hint_v1", false)

fun onCanvasHandlePrimary(inertialScroll: InertialScroll): Any = inertialScroll.cancel()

fun onCanvasHandleSecondary(inertialScroll: InertialScroll): Any = inertialScroll.cancelFling()

/** A step of a touch scroll at a point of the video, which begins the scroll if none is running. */
@JvmName("onCanvasHandleGesture")
fun onCanvasHandleGesture(inertialScroll: InertialScroll, position: Offset?, dx: Float, dy: Float): Any {
    val point = position ?: return Unit
    if (!inertialScroll.dragging) inertialScroll.begin(point.x, point.y, System.nanoTime())
    inertialScroll.emit(point.x.coerceIn(0f, 1f), point.y.coerceIn(0f, 1f), dx, dy, 2, 0)
    return Unit
}

/** The link-diagnostics sheet's start button: probe the given host. */
fun onConnectRequest(viewModel: OpenUUViewModel, target: String, pin: String, mode: ConnectionMode): Any {
    viewModel.startTargetLinkDiagnosis(target, pin, mode)
    return Unit
}

/** The cancel action as ScreenLambda's other kind draws it again: the cancel button body; the flags aren't needed. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun restartActionGroup(onCancel: () -> Unit, changed: Int): Any {
    TextButton(onClick = onCancel, content = cancelButtonContent)
    return Unit
}

/** A workspace action as ComposeEffectWrapper replays it: its icon beside its label; a tap runs it while enabled. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun workspaceActionButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, enabled: Boolean, modifier: Modifier, onClick: () -> Unit, flags: Int,
): Any {
    TextButton(onClick, modifier, enabled) { Icon(icon, null); Text(label) }
    return Unit
}

/** A shortcut key with explicit modifiers, such as ⌃C. */
fun onIntPairChange(viewModel: OpenUUViewModel, keyCode: Int, modifiers: Int): Any {
    viewModel.sendKeyTap(keyCode, modifiers)
    return Unit
}

/** A key from the phone keyboard, repeated while held. */
fun onIndexToggle(viewModel: OpenUUViewModel, keyCode: Int, isRepeat: Boolean): Any {
    viewModel.sendKeyTap(keyCode, null, isRepeat)
    return Unit
}

/** The privacy curtain and whether the host locks when the session ends. */
fun onFlagsChange(viewModel: OpenUUViewModel, enabled: Boolean, lockOnExit: Boolean): Any {
    viewModel.togglePrivacyCurtain(enabled, lockOnExit)
    return Unit
}

fun forwardCanvasToggle(target: (Boolean) -> Any?, value: Boolean): Any? = target(value)

fun invokeOnToggle(action: () -> Any?, value: Boolean): Any? = if (value) action() else Unit

/** Leaving the workspace restores the phone's orientation. */
@Suppress("UNUSED_PARAMETER")
fun onActivityEffect(activity: Activity, scope: DisposableEffectScope): DisposableEffectResult = OrientationRestoreEffect(activity)

/** The handheld frame drawn around the picture. */
fun onStyledDraw(colors: PrineRenColors, scope: DrawScope): Any {
    scope.drawRoundRect(colors.ink, cornerRadius = CornerRadius(scope.size.minDimension * 0.06f))
    return Unit
}

fun onFloatStateChange(state: MutableFloatState, value: Float): Any {
    state.floatValue = value
    return Unit
}

/** A second try at showing the keyboard, if the request is still the latest. */
internal fun onImeDelay(edit: DirectRemoteImeEditText, request: Long) {
    if (edit.lastShownSeq == request) showImeKeyboard(edit)
}

internal fun showImeKeyboard(edit: DirectRemoteImeEditText) {
    edit.wasRequested = true
    edit.requestFocus()
    edit.ensureCursorAtEndIfIdle()
    val imm = edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
}

/** The hidden field for the phone keyboard: typed text, backspaces and keys go to the host. */
internal fun onCanvasContext(viewModel: OpenUUViewModel, context: Context): View =
    DirectRemoteImeEditText(context).apply {
        onCommitCallback = { viewModel.commitImeText(it) }
        onBackspaceCallback = { viewModel.sendBackspace(it) }
        onKeyTapCallback = { code, repeat -> onIndexToggle(viewModel, code, repeat) }
    }

/** A file from the document picker is sent to the active window; a cancelled pick sends nothing. */
fun onUriPicked(viewModel: OpenUUViewModel, uri: Uri?): Any {
    if (uri != null) viewModel.sendFileFromUri(uri)
    return Unit
}

/** A sticky modifier of the shortcut panel (⌘ 8, ⌥ 4, ⌃ 2, ⇧ 1). */
fun onIntSelected(viewModel: OpenUUViewModel, flag: Int): Any {
    viewModel.toggleStickyModifier(flag)
    return Unit
}

/** A navigation key of the shortcut panel, with the sticky modifiers. */
fun onIntChanged(viewModel: OpenUUViewModel, keyCode: Int): Any {
    viewModel.sendKeyTap(keyCode)
    return Unit
}

/** A quick answer of the shortcut panel ("y" or "n") followed by Return. */
fun onTextSubmitted(viewModel: OpenUUViewModel, text: String): Any {
    viewModel.sendQuickCommand(text, true)
    return Unit
}

fun onTextChanged(viewModel: OpenUUViewModel, text: String): Any {
    viewModel.commitImeText(text)
    return Unit
}

fun onSwitchChanged(viewModel: OpenUUViewModel, autoImeOnInputTap: Boolean): Any {
    viewModel.setAutoImeOnInputTap(autoImeOnInputTap)
    return Unit
}

fun onBezelModeSelected(viewModel: OpenUUViewModel, mode: RemoteBezelMode): Any {
    viewModel.setRemoteBezelMode(mode)
    return Unit
}

fun onSpecSelected(viewModel: OpenUUViewModel, density: SnugDensity): Any {
    viewModel.setSnugDensity(density)
    return Unit
}

@JvmName("onLayoutValueChanged")
fun onLayoutValueChanged(viewModel: OpenUUViewModel, size: Size?): Any {
    if (size != null) viewModel.updateViewportLogicalSize(size)
    return Unit
}

// No-argument actions of the settings sheet.
fun onCanvasModel(viewModel: OpenUUViewModel): Any = viewModel.triggerOrArmRightClick()
fun onCanvasModelAction(viewModel: OpenUUViewModel): Any = viewModel.pushClipboardTextToHost()
fun onBezelModel(viewModel: OpenUUViewModel): Any = viewModel.toggleSnugEnabled()
fun onRefreshClick(viewModel: OpenUUViewModel): Any = viewModel.requestKeyframe()
fun onBackClick(viewModel: OpenUUViewModel): Any = viewModel.exitRemoteToMonitor()
fun onSettingsClick(viewModel: OpenUUViewModel): Any = viewModel.startLiveLinkDiagnosis()
fun onReconnectClick(viewModel: OpenUUViewModel): Any = viewModel.wakeHostDisplay()
fun onDisconnectClick(viewModel: OpenUUViewModel): Any = viewModel.disconnect()
fun onCloseClick(viewModel: OpenUUViewModel): Any = viewModel.restoreSnugWindowsNow()
fun onOpenClick(viewModel: OpenUUViewModel): Any = viewModel.resizeActiveWindowToViewport()

/** The windows button: the host's app library is asked for and the windows list opens. */
fun onBezelModelState(viewModel: OpenUUViewModel, showWindows: MutableState<Boolean>): Any {
    viewModel.requestHostAppLibrary(false)
    showWindows.value = true
    return Unit
}

/** Confirm and dismiss close the panel held in the state; confirm also leaves the session. */
fun onStateConfirm(viewModel: OpenUUViewModel, panel: MutableState<Boolean>): Any {
    panel.value = false
    viewModel.disconnect()
    return Unit
}

@Suppress("UNUSED_PARAMETER")
fun onStateDismiss(viewModel: OpenUUViewModel, panel: MutableState<Boolean>): Any {
    panel.value = false
    return Unit
}

/** Fit and fill change the picture's size, so the pan starts over. */
fun onStateApply(viewModel: OpenUUViewModel, pan: MutableState<Long>): Any {
    viewModel.toggleVideoFitMode()
    pan.value = 0L
    return Unit
}

fun onStateReset(viewModel: OpenUUViewModel, pan: MutableState<Long>): Any {
    viewModel.updateCursorPos(Offset(0.5f, 0.5f))
    pan.value = 0L
    return Unit
}
