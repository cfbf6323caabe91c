/*
 * Draws small shared pieces of Compose content, either button labels or vertical list spacers,
 * with the piece chosen by a fixed integer. Each companion instance is built once with its own
 * index. A caller passes that instance where slot content is expected, and invoking it runs the
 * matching branch of one when-expression. Label text comes from tr lookups with string keys, so
 * the shown text follows whatever tr returns for each key.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pinwatch.ui.getDesktopMacIcon
import app.ui.icons.OpenUUComposables
import app.ui.main.getAddIcon
import ren.onekb.openuu.tr

/**
 * Shared button labels and list spacers, picked by [index].
 */
internal class ButtonLabelLambdas(private val index: Int) : @Composable (Any) -> Unit {

    // scope is the caller's RowScope (buttons) or LazyItemScope (list items)
    @Composable
    override operator fun invoke(scope: Any) {
        // Any index outside 0 to 20 falls to the else branch, which shows the camera-grant label.
        // So 21, and also -1 or 99, all render that text.
        when (index) {
            0 -> Text(tr("workspace.switch_host"))
            1 -> Text(tr("btn.cancel"))
            // Indices 2 and 3 draw the same 10dp vertical gap, so spacerItem and spacerItemAlt
            // look identical.
            2 -> Spacer(modifier = Modifier.height(10.dp))
            3 -> Spacer(modifier = Modifier.height(10.dp))
            // The icon, gap and text are emitted in order into the caller's scope, so they sit
            // side by side only inside a Row. maxLines = 1 keeps the 12.5sp label on one line.
            4 -> {
                Icon(OpenUUComposables.boltIcon(), null, Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(5.dp))
                Text(
                    tr("home.wake_host"),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
            }
            5 -> {
                Icon(getDesktopMacIcon(), null, Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(5.dp))
                Text(
                    tr("device.full_desktop"),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
            }
            6 -> Text(tr("btn.save"))
            7 -> Text(tr("ops.network.restore"))
            8 -> Text(tr("tab.link_diagnostics"))
            9 -> Text(tr("ops.network.export"))
            10 -> Text(tr("common.save"))
            11 -> Text(tr("btn.connect"))
            12 -> Text(tr("btn.save"))
            13 -> Text(tr("btn.cancel"))
            14 -> Text(tr("btn.connect"))
            15 -> Text(tr("btn.cancel"))
            // This label uses an 18dp icon, a 6dp square gap and 14sp text with no line limit, so
            // it is larger than the labels for indices 4 and 5.
            16 -> {
                Icon(getAddIcon(), null, Modifier.size(18.dp))
                Spacer(modifier = Modifier.size(6.dp))
                Text(
                    tr("lobby.add_device"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            17 -> Text(tr("btn.cancel"))
            18 -> Text(tr("btn.save"))
            19 -> Text(tr("btn.cancel"))
            20 -> Text(tr("bot.start"))
            else -> Text(
                tr("pair.scan_grant_cam"),
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    /**
     * Several fields render the same content but are separate objects. For example, indices 1, 13,
     * 15, 17 and 19 all show the cancel text.
     */
    companion object {
        val switchHostLabel = ButtonLabelLambdas(0)
        val cancelLabel = ButtonLabelLambdas(1)
        val spacerItem = ButtonLabelLambdas(2)
        val spacerItemAlt = ButtonLabelLambdas(3)
        val wakeHostLabel = ButtonLabelLambdas(4)
        val fullDesktopLabel = ButtonLabelLambdas(5)
        val saveLabel = ButtonLabelLambdas(6)
        val restoreLabel = ButtonLabelLambdas(7)
        val linkDiagnosticsLabel = ButtonLabelLambdas(8)
        val exportLabel = ButtonLabelLambdas(9)
        val commonSaveLabel = ButtonLabelLambdas(10)
        val connectLabel = ButtonLabelLambdas(11)
        val saveLabelAlt = ButtonLabelLambdas(12)
        val cancelLabelAlt = ButtonLabelLambdas(13)
        val connectLabelAlt = ButtonLabelLambdas(14)
        val cancelLabelThird = ButtonLabelLambdas(15)
        val addDeviceLabel = ButtonLabelLambdas(16)
        val cancelLabelFourth = ButtonLabelLambdas(17)
        val saveLabelThird = ButtonLabelLambdas(18)
        val cancelLabelFifth = ButtonLabelLambdas(19)
        val botStartLabel = ButtonLabelLambdas(20)
        val scanGrantCamLabel = ButtonLabelLambdas(21)
    }
}
