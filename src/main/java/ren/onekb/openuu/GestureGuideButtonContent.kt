/*
 * Usable as a RowScope receiver lambda such as a button's content slot, drawing the label in the
 * palette's ink color at medium weight.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.ui.effects.PrineRenColors

/** 手势指南对话框中“知道了”按钮的文字内容。 */
internal class GestureGuideButtonContent(
    private val colors: PrineRenColors,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(tr("btn.got_it"), color = colors.ink, fontWeight = FontWeight.Medium)
    }
}
