/*
 * Draws the header of one diagnosis check item as a padded column of two texts. The first line
 * joins the category and headline in the caller's chosen color. The second line shows the plain
 * explanation in the palette's muted color.
 */
package app.ui.screens

import app.diag.DiagCheckItem
import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 诊断条目标题的 composable lambda：展示诊断分类 + 标题，以及说明文字。
 */
class PanelHeaderLambda(
    private val header: DiagCheckItem,
    private val color: Color,
    private val state: PrineRenColors,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Padding of 10dp and 3dp spacing between the two lines. The title joins its parts with a
        // spaced middle dot, so "Network" and "DNS slow" give "Network · DNS slow".
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                text = "${header.categoryTitle} · ${header.headline}",
                color = color,
                fontSize = 12.5.sp,
                fontWeight = L0.k_2.i,
            )
            Text(
                text = header.plainExplanation,
                color = state.muted,
                fontSize = 11.5.sp,
            )
        }
    }
}
