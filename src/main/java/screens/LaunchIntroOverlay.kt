/*
 * The launch intro: the app mark draws itself on the theme's canvas with the name and tagline
 * fading in under it, holds, then the whole overlay fades out and onDismiss runs once. It covers
 * and swallows everything under it while it shows. The timeline is AutoHideSequence, run while
 * the activity is started.
 */
package screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.screens.RepeatOnLifecycleRunner
import app.ui.screens.SwitchingLambda
import ren.onekb.openuu.tr
import theme.LocalDingPinColors

@Composable
fun LaunchIntroOverlay(onDismiss: () -> Unit) {
    val colors = LocalDingPinColors.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // alpha starts at 1 and slideAlpha at 0. Both use plain remember, so they start again from
    // these values after recreation.
    val alpha = remember { Animatable(1f) }
    val slideAlpha = remember { Animatable(0f) }
    // hidden uses rememberSaveable, so unlike the two Animatables it keeps its value across
    // activity recreation.
    val hidden = rememberSaveable { mutableStateOf(false) }
    // The effect is keyed on the lifecycle owner, so the runner is launched again only if the
    // owner changes. It receives both animatables, hidden and onDismiss.
    LaunchedEffect(lifecycleOwner) {
        RepeatOnLifecycleRunner(lifecycleOwner, alpha, false, hidden, slideAlpha, onDismiss).invoke(this)
    }
    // The remember keys are the Animatables, so these objects are built once per animatable rather
    // than on every recomposition. The casts give graphicsLayer and Canvas the receiver types they
    // take.
    val overlayAlpha = remember(alpha) { SwitchingLambda(1, alpha) as GraphicsLayerScope.() -> Unit }
    val textAlpha = remember(slideAlpha) { SwitchingLambda(1, slideAlpha) as GraphicsLayerScope.() -> Unit }
    // The mark's lambda reads slideAlpha.value each time it is called, not once at composition.
    val mark = remember(slideAlpha) { SwitchingLambda(0, { slideAlpha.value }) as DrawScope.() -> Unit }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer(overlayAlpha)
            .background(colors.canvas)
            .pointerInput(Unit) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Canvas(Modifier.size(112.dp), onDraw = mark)
            // Name and tagline share textAlpha, so they fade together.
            Text(tr("app.name"), Modifier.graphicsLayer(textAlpha), color = colors.ink, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(tr("app.tagline"), Modifier.graphicsLayer(textAlpha), color = colors.muted, fontSize = 14.sp)
        }
    }
}
