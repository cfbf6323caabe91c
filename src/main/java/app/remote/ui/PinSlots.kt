/*
 * Fixed composable contents of the pin detail: the follow button's label, and the timeline card's
 * image badge and action icons; and decompiled, which runs a content of the decompiled form.
 */
package app.remote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.tr

object PinDetailLambdas {
    val followButtonContent: @Composable RowScope.() -> Unit = { Text(tr("bot.start")) }
}

object PinTimelineSlots {
    val imageBadge: @Composable () -> Unit = {
        Text(tr("detail.hd_snapshot"), Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 10.sp)
    }
    val summaryIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.ContentCopy, tr("diag.copy_summary"), Modifier.padding(8.dp).size(18.dp))
    }
    val primaryIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.DoneAll, tr("detail.mark_read"), Modifier.padding(8.dp).size(18.dp))
    }
    val secondaryIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.OpenInNew, tr("detail.enter_remote"), Modifier.padding(8.dp).size(18.dp))
    }
}

/** A content of the decompiled form, a function of the composer and its change flags, as composable content. */
@Suppress("UNCHECKED_CAST")
fun decompiled(content: Any): @Composable () -> Unit = { (content as (Composer, Int) -> Unit)(currentComposer, 0) }
