/*
 * Draws one of four small composable bodies, chosen by a fixed integer given at construction. Each
 * body reads the shared state's value during composition, so it recomposes when that state
 * changes. The scope argument is never used. Each branch casts the value to its own expected type,
 * so the state passed in must hold the type that matches the kind.
 */
package app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.update.ReadyToInstall
import app.update.UpdateState
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr

/**
 * Shared content for several buttons and a status chip; [kind] picks which one is drawn
 * from [valueState].
 */
internal class DialogSlot(private val valueState: State<*>, private val kind: Int) : @Composable (Any) -> Unit {
    @Composable
    override fun invoke(scope: Any) {
        // Kind 0 is a one-line label and kind 1 a test label with a spinner. Kind 2 is an address
        // chip, and any other kind is an update button label that reads "install now" only when
        // the update state is ReadyToInstall.
        when (kind) {
            0 -> {
                // A null value falls back to the localized copy-report label, and long text is cut
                // with an ellipsis.
                val text = valueState.value as String?
                Text(
                    text ?: L10n.t("diag.copy_report_btn"),
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            1 -> {
                Text(tr("ops.network.test"))
                // While the value is true, a 16 dp spinner sits after the label, 8 dp from it.
                val testing = valueState.value as Boolean
                if (testing) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(start = 8.dp).size(16.dp),
                        strokeWidth = 2.dp
                    )
                }
            }
            2 -> {
                val localIp = valueState.value as String?
                if (localIp != null) {
                    // A 999 dp corner radius is more than half the chip height, so the corners are
                    // clamped and the chip becomes a pill.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(Color(0xEB141824))
                            .padding(horizontal = 16.dp, vertical = 9.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(localIp, color = Color(0xFFF3F6FC), fontSize = 12.5.sp)
                    }
                }
            }
            else -> Text(tr(if (valueState.value as UpdateState is ReadyToInstall) "update.install_now" else "update.now"))
        }
    }
}
