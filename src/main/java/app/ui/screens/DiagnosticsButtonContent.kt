/*
 * Draws the text label of a button row for two cases chosen by kind. Kind 0 is a diagnostics
 * button whose label depends on whether a report exists. Any other kind is a favorite toggle whose
 * label depends on the entry's favorite flag. Both paths pass localized text to S1_2.b together
 * with the composer.
 */
package app.ui.screens

import I.S1_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import app.diag.LinkDiagReport
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr

class DiagnosticsButtonContent(val kind: Int, val device: Any?) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // When the masked changed flags equal 16 and the composer is skipping, the group
                // is skipped and the text is not emitted again.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Without a report the button shows the live session tag, otherwise the retest label.
                    val key = if ((device as LinkDiagReport?) == null) "diag.live_session_tag" else "diag.retest_btn"
                    S1_2.b(
                        L10n.t(key), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070
                    )
                }
            }

            else -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // A favorite entry shows the unfavorite key, and any other entry shows the
                    // favorite key.
                    S1_2.b(
                        tr(
                            if ((device as DeviceBookEntry).favorite) "lobby.unfavorite" else "lobby.favorite",
                            arrayOf<Any>(), composer, 0
                        ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070
                    )
                }
            }
        }
    }
}
