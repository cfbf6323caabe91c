/*
 * The camera screen of the QR scanner: the camera fills the screen under the scan window, whose
 * line sweeps while the camera runs; every decoded text goes to onResult. The camera pauses and
 * resumes with the lifecycle. Back and the back arrow call onBack. A picture picked from the
 * phone is decoded the same way, and its text goes to onResult as well.
 */
package app.prineren.remote.ui.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.remote.ui.DisposableCleanup
import app.remote.ui.LaunchPickerAction
import app.remote.ui.LifecycleBinder
import app.remote.ui.ScanQrFromUriCoroutine
import app.remote.ui.ScannerContent
import com.journeyapps.barcodescanner.BarcodeView
import kotlinx.coroutines.launch
import ren.onekb.openuu.tr

@Composable
fun QrScannerScreen(onBack: () -> Unit, onResult: (String) -> Unit) {
    // Holds the camera view, or null until one is set. The AndroidView factory, the lifecycle
    // binder and the cleanup are all handed this same state.
    val scanner = remember { mutableStateOf<BarcodeView?>(null) }
    // Starts true. It is given to LifecycleBinder and also to the overlay drawing (ScannerContent
    // kind 2), so the binder and the scan window share one flag.
    val scanning = remember { mutableStateOf(true) }
    // Moves from 0 to 1 over 1800 ms and then back again (Reverse). One full sweep down and up
    // therefore takes 3600 ms, and it repeats without end.
    val line = rememberInfiniteTransition(label = "scan line")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(1800), RepeatMode.Reverse), label = "scan line")
    val owner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If the owner changes, the old effect is disposed and the block
    // runs again, so the observer is attached to the current lifecycle and not left on the old
    // one.
    DisposableEffect(owner) {
        val binder = LifecycleBinder(scanner, 0, scanning)
        owner.lifecycle.addObserver(binder)
        // The last expression of a DisposableEffect block is its dispose result. So
        // DisposableCleanup, given the owner, the binder and the scanner state, runs when the
        // screen leaves composition or the owner changes.
        DisposableCleanup(owner, binder, this as M.J_2, scanner as M.f0_2<*>)
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // GetContent hands back null when the picker is closed without a choice, and then nothing is
    // decoded. The decode runs on this composition's coroutine scope, so leaving the screen
    // cancels a decode still in progress.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { ScanQrFromUriCoroutine(onResult, context, uri).scan() }
    }
    BackHandler(onBack = onBack)
    // Children of the Box stack in order. The camera sits at the bottom, the drawn scan window
    // above it, and the two buttons on top, so they receive taps.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { ScannerContent(onResult, 1, scanner)(it) as BarcodeView }, modifier = Modifier.fillMaxSize())
        // The Canvas reads the animated line value, so it redraws on every frame of the sweep.
        Canvas(Modifier.fillMaxSize()) { ScannerContent(scanning, 2, line)(this) }
        IconButton(onClick = onBack, modifier = Modifier.statusBarsPadding().padding(8.dp)) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, tr("common.back"), tint = Color.White)
        }
        TextButton(
            onClick = { LaunchPickerAction(gallery as d.i_2<*, *>, 1).invoke() },
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(24.dp),
        ) {
            Icon(Icons.Rounded.PhotoLibrary, null, tint = Color.White)
            Text(tr("pair.scan_from_image"), color = Color.White, modifier = Modifier.padding(start = 8.dp))
        }
    }
}
