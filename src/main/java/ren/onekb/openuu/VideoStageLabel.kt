/*
 * A composable lambda over a string state: reading the state inside invoke makes the label
 * recompose whenever the stage changes, and the same value serves both as the key passed to tr and
 * as the failure check.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors

/** 视频阶段提示：未失败时显示进度圈，下方显示当前阶段文案。 */
internal class VideoStageLabel(
    private val colors: PrineRenColors,
    private val videoStage: State<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the exact failure key hides the spinner; every other stage value, including an
            // empty one, keeps it above the text.
            if (videoStage.value != "ws.video_failed") {
                CircularProgressIndicator(Modifier.size(24.dp))
            }
            Text(
                tr(videoStage.value),
                modifier = Modifier.padding(12.dp),
                color = colors.ink,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
