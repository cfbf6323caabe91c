/*
 * Renders one of two pieces of settings UI from a single class: a device-status panel of switches,
 * or a single button that opens a pin. The private primary constructor holds a kind flag plus the
 * inputs of both pieces. Each public secondary constructor fixes the kind, fills only the fields
 * its piece uses and sets the rest to null. Calling the instance as a composable dispatches on
 * that kind. Neither piece writes state itself: switches and the button forward user actions to
 * the view model, and the switches redraw only when the passed-in MutableState objects change.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * 设置 tab 的 Composable 分发器，invoke 按 kind 分发：
 *   - kind=0：Settings（设备状态：后台保活 / 隐私屏 / 离开时锁定宿主）
 *   - kind=1：PinAction（置顶卡片内的操作按钮）
 */
class SettingsContent private constructor(
    private val kind: Int,
    private val viewModel: OpenUUViewModel,
    private val theme: PrineRenColors,
    private val keepAwakeState: MutableState<Boolean>,
    private val hostLockState: Any?,
    private val privacyState: Any?,
    private val summary: CompanionPinSummary?,
    private val live: BotLive?
) : @Composable () -> Unit {

    // Settings（kind=0）：保活/隐私/宿主离开锁定
    constructor(
        theme: PrineRenColors,
        viewModel: OpenUUViewModel,
        keepAwakeState: MutableState<Boolean>,
        hostLockState: MutableState<Boolean>,
        privacyState: MutableState<Boolean>
    ) : this(0, viewModel, theme, keepAwakeState, hostLockState, privacyState, null, null)

    // PinAction（kind=1）
    constructor(
        viewModel: OpenUUViewModel,
        summary: CompanionPinSummary,
        live: BotLive,
        keepAwakeState: MutableState<Boolean>,
        theme: PrineRenColors
    ) : this(1, viewModel, theme, keepAwakeState, null, null, summary, live)

    /**
     * Lets callers write `content()` inside a composable, so building the object and drawing it
     * are separate steps.
     */
    @Composable
    @NonRestartableComposable
    override operator fun invoke() {
        when (kind) {
            // Any kind other than 0 falls through to the pin action; the constructors only ever
            // produce 0 or 1.
            0 -> renderSettings()
            else -> renderPinAction()
        }
    }

    @Composable
    private fun renderSettings() {
        // These casts hold only for kind 0, where the settings constructor always stores
        // MutableState<Boolean>. For kind 1 both fields are null, so the cast would throw, and
        // invoke routes kind 1 elsewhere.
        @Suppress("UNCHECKED_CAST")
        val privacyState = this.privacyState as MutableState<Boolean>
        @Suppress("UNCHECKED_CAST")
        val hostLockState = this.hostLockState as MutableState<Boolean>
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = tr("wb.section_device_status"),
                color = theme.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )

            // Each switch row gives its label column weight 1f, so the Switch keeps its natural
            // width at the right edge and long text wraps instead of pushing it off.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text(
                        text = tr("home.keep_awake_title"),
                        color = theme.ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = tr("home.keep_awake_sub"),
                        color = theme.muted,
                        fontSize = 12.sp
                    )
                }
                // The switch shows keepAwakeState.value but only calls setKeepAwake, so it visibly
                // flips only once the view model updates that same state. Reading .value here
                // makes this composable recompose when it changes.
                Switch(
                    checked = keepAwakeState.value,
                    onCheckedChange = { viewModel.toggleHostKeepAwake(it) },
                    colors = switchColors(theme.accent)
                )
            }

            HorizontalDivider(thickness = 0.75.dp, color = theme.line)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                    Text(
                        text = tr("home.privacy_title"),
                        color = theme.ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = tr("home.privacy_sub"),
                        color = theme.muted,
                        fontSize = 12.sp
                    )
                }
                // Along with the new privacy value, the current host-lock value is sent, so the
                // view model receives both settings in one call.
                Switch(
                    checked = privacyState.value,
                    onCheckedChange = { viewModel.togglePrivacyCurtain(it, hostLockState.value) },
                    colors = switchColors(theme.warn)
                )
            }

            // 隐私屏开启时才显示“离开时锁定宿主”开关。
            if (privacyState.value) {
                HorizontalDivider(thickness = 0.75.dp, color = theme.line)
                // Unlike the rows above, there is no subtitle here, so the weight and end padding
                // sit directly on the single Text.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = tr("wb.host_lock_on_exit"),
                        modifier = Modifier.weight(1f).padding(end = 12.dp),
                        color = theme.ink,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // When privacy is turned off this row disappears, but nothing here resets
                    // hostLockState, so its last value is still sent on the next privacy toggle.
                    Switch(
                        checked = hostLockState.value,
                        onCheckedChange = { viewModel.togglePrivacyCurtain(privacyState.value, it) },
                        colors = switchColors(theme.warn)
                    )
                }
            }
        }
    }

    /**
     * Reads no state value, so this button does not recompose when keep-awake changes. It opens
     * the pin remotely, aimed at the live bot's first pending entry.
     */
    @Composable
    private fun renderPinAction() {
        // The kind-1 constructor always sets summary and live to non-null values, although the
        // fields are declared nullable because the primary constructor serves both kinds.
        val summary = this.summary
        val live = this.live
        TextButton(
            onClick = { viewModel.openWatchedPinRemote(summary!!, live?.pending?.firstOrNull()?.id) }
        ) {
            Text(text = tr("pin.open"), color = theme.accent)
        }
    }
}
