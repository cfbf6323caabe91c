/*
 * Row content for buttons that picks one text by kind. Kind 0 shows the diag.start_btn string.
 * Kind 1 shows update.download_install at 12.5sp, cut to one ellipsized line. Any other kind shows
 * update.ready_install unclipped.
 */
package app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr

class ButtonContent(private val kind: Int) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        when (kind) {
            0 -> Text(L10n.t("diag.start_btn"))
            1 -> Text(
                text = tr("update.download_install"),
                fontSize = 12.5.sp,
                fontWeight = L0.k_2.i,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            else -> Text(
                text = tr("update.ready_install"),
                fontSize = 12.5.sp,
                fontWeight = L0.k_2.i,
            )
        }
    }

    /**
     * Each instance holds only its kind, so one shared object per kind serves every caller.
     */
    companion object {
        @JvmField val startButtonContent = ButtonContent(0)
        @JvmField val downloadButtonContent = ButtonContent(1)
        @JvmField val readyButtonContent = ButtonContent(2)
    }
}
