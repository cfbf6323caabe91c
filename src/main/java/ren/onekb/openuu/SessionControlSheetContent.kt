/*
 * Builds the body of the session settings sheet from values and callbacks passed in at
 * construction. It forwards every user action to a callback and never changes session values
 * itself. Its only local state is the flag that expands the extra controls. A fixed header with a
 * close button sits above a scrolling column of cards: stream quality, fit and zoom, optional
 * full-bleed, gestures and frame, a collapsible group of input/privacy, snug windows, tools and
 * diagnostics, and a disconnect card last. invoke needs the caller's ColumnScope, because the
 * scrolling body takes its weight from it.
 */
package ren.onekb.openuu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snug.SnugSpec
import app.ui.effects.PrineRenColors

/**
 * Carries every value and callback the sheet uses as constructor fields, so invoke reads them
 * without arguments. showDiagnostics is the one field passed as a MutableState, so
 * DiagnosticsSectionContent gets the holder itself rather than a plain Boolean.
 */
internal class SessionControlSheetContent @Suppress("LongParameterList") constructor(
    private val showDiagnostics: MutableState<Boolean>,
    private val colors: PrineRenColors,
    private val snugSpec: SnugSpec,
    private val videoStage: String,
    private val onRightClick: () -> Unit,
    private val zoom: Float,
    private val onSelectSnugDensity: (snug.SnugDensity) -> Unit,
    private val onToggleSnug: () -> Unit,
    private val privacyCurtainEnabled: Boolean,
    private val privacyLockOnExit: Boolean,
    private val privacyStatusMessage: String,
    private val onToggleSnugFollowRotation: () -> Unit,
    private val onPushClipboard: () -> Unit,
    private val remoteBezelMode: RemoteBezelMode,
    private val hasActiveWindow: Boolean,
    private val onToggleAutoIme: () -> Unit,
    private val onRefreshKeyframe: () -> Unit,
    private val adaptState: PrineRenAdaptState,
    private val fullBleedCanvas: Boolean,
    private val videoFitMode: VideoFitMode,
    private val onPickFile: () -> Unit,
    private val onRestoreSnugWindowsNow: () -> Unit,
    private val autoImeOnInputTap: Boolean,
    private val touchMode: TouchMode,
    private val streamQualityPreset: StreamQualityPreset,
    private val showDebugHud: Boolean,
    private val onTogglePrivacyCurtain: (Boolean, Boolean) -> Unit,
    private val videoTelemetry: VideoTelemetry,
    private val onOpenLinkDiagnostics: () -> Unit,
    private val isFullDesktop: Boolean,
    private val onToggleDebugHud: () -> Unit,
    private val onToggleFullBleedCanvas: () -> Unit,
    private val onSelectBezelMode: (RemoteBezelMode) -> Unit,
    private val onResizeToViewport: () -> Unit,
    private val onOpenGestureGuide: () -> Unit,
    private val onToggleVirtualDisplay: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onSelectQuality: (StreamQualityPreset) -> Unit,
    private val onZoomReset: () -> Unit,
    private val onToggleFitMode: () -> Unit,
    private val onSelectTouchMode: (TouchMode) -> Unit,
) {

    // The ColumnScope comes in as a parameter because this is a member, not a ColumnScope
    // extension. It is used only for the weight modifier on the scrolling body, so the caller must
    // place this content inside a Column.
    @Composable
    fun invoke(scope: ColumnScope) {
        // The header sits outside the scrolling column, so the close button and title stay visible
        // while the body scrolls.
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Closing only calls onDismiss. The icon has no content description, and the
                // button carries no label text.
                TextButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
                Text(
                    tr("workspace.settings"),
                    modifier = Modifier.padding(start = 12.dp),
                    color = colors.ink,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // The scrolling body shares the sheet height with the header without being forced to fill it.
        Column(
            modifier = with(scope) { Modifier.fillMaxWidth().weight(1f, fill = false) }
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The quality panel also gets hasActiveWindow and the live telemetry, so its content
            // can depend on whether a remote window is open.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = colors.card,
                border = BorderStroke(0.5.dp, colors.cardBorder),
            ) {
                QualityPresetSection(colors, streamQualityPreset, videoTelemetry, hasActiveWindow, onSelectQuality).Content()
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the fit-mode button all width left over in the row. The zoom
                // reset button after it is only as wide as its label.
                Surface(
                    onClick = onToggleFitMode,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(9.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.cardBorder),
                ) {
                    ZoomModeRow(colors, videoFitMode).Content()
                }
                Surface(
                    onClick = onZoomReset,
                    shape = RoundedCornerShape(9.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.cardBorder),
                ) {
                    // The current zoom is passed through unchanged for the label to show.
                    ZoomResetRow(colors, zoom).Content()
                }
            }
            // Full-bleed canvas only applies to a frameless remote window.
            if (hasActiveWindow && remoteBezelMode == RemoteBezelMode.FRAMELESS) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.cardBorder),
                ) {
                    FullBleedToggleRow(fullBleedCanvas, onToggleFullBleedCanvas).Content()
                }
            }
            // The gestures heading is always shown. The touch options and frame switch under it
            // need no active window.
            Text(
                tr("workspace.gestures"),
                color = colors.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            RemoteTouchOptions(touchMode, onSelectTouchMode)
            // The switch reads as on only when the bezel mode is HANDHELD_BEZEL. Every other mode
            // shows as off.
            SheetSwitchRow(
                tr("workspace.show_frame"),
                remoteBezelMode == RemoteBezelMode.HANDHELD_BEZEL,
                {
                    // Tapping maps HANDHELD_BEZEL to FRAMELESS and any other mode to
                    // HANDHELD_BEZEL. For example, FRAMELESS turns into HANDHELD_BEZEL, and a
                    // third mode would too, so the frame is never turned off from a non-handheld
                    // mode.
                    onSelectBezelMode(if (remoteBezelMode == RemoteBezelMode.HANDHELD_BEZEL) RemoteBezelMode.FRAMELESS else RemoteBezelMode.HANDHELD_BEZEL)
                },
            )
            // rememberSaveable keeps the expanded state across recreation, such as rotation. The
            // group starts collapsed, so the panels below are not composed until the user opens
            // it.
            var showMoreControls by rememberSaveable { mutableStateOf(false) }
            // Each tap flips the flag, so the same row both opens and closes the extra controls.
            SheetActionRow(Icons.Filled.MoreVert, tr("workspace.more_controls")) {
                showMoreControls = !showMoreControls
            }
            if (showMoreControls) {
                // The accentBorder sets the input/privacy and snug cards apart from the cardBorder
                // cards around them.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.accentBorder),
                ) {
                    // The privacy toggle callback takes two Booleans. Both the curtain and
                    // lock-on-exit values are passed in, so the panel can report both settings
                    // together.
                    InputPrivacyPanel(
                        colors,
                        adaptState,
                        onToggleVirtualDisplay,
                        autoImeOnInputTap,
                        onToggleAutoIme,
                        privacyCurtainEnabled,
                        onTogglePrivacyCurtain,
                        privacyLockOnExit,
                        privacyStatusMessage,
                    )
                }
                // Snug window controls appear only for a single-window session. A full desktop or
                // a missing active window hides the whole card.
                if (!isFullDesktop && hasActiveWindow) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = colors.card,
                        border = BorderStroke(0.5.dp, colors.accentBorder),
                    ) {
                        SnugWindowPanel(
                            snugSpec,
                            onToggleSnug,
                            colors,
                            onToggleSnugFollowRotation,
                            onRestoreSnugWindowsNow,
                            onSelectSnugDensity,
                        )
                    }
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.cardBorder),
                ) {
                    // Tools also receive onDismiss, so an action there can close the sheet along
                    // with its own callback.
                    SessionActionRows(
                        onOpenLinkDiagnostics,
                        colors,
                        onPickFile,
                        onPushClipboard,
                        onOpenGestureGuide,
                        onRightClick,
                        onDismiss,
                    ).invoke()
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = colors.card,
                    border = BorderStroke(0.5.dp, colors.cardBorder),
                ) {
                    // Diagnostics get hasActiveWindow as well as the resize and keyframe
                    // callbacks, so those actions can depend on a window being open.
                    DiagnosticsSectionContent(
                        showDiagnostics,
                        colors,
                        hasActiveWindow,
                        videoStage,
                        showDebugHud,
                        onToggleDebugHud,
                        onResizeToViewport,
                        onRefreshKeyframe,
                    ).invoke()
                }
            }
            // Disconnect sits outside the collapsible group, so it is always reachable at the end
            // of the list. Its border is the danger color at 35% alpha.
            Surface(
                onClick = onDisconnect,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = colors.dangerCard,
                border = BorderStroke(0.5.dp, colors.danger.copy(alpha = 0.35f)),
            ) {
                LobbyBackButton(colors).Content()
            }
        }
    }
}
