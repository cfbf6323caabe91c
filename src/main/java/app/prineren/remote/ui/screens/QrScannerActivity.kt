/*
 * The QR scanner. With the camera permission it shows the camera with the scan window and returns
 * the first decoded text once, as the "qr_result" extra; without it, it asks for the permission and
 * shows a hint with a button that asks again.
 */
package app.prineren.remote.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import app.remote.ui.CameraPermissionCheck
import app.remote.ui.ScreenLambda
import app.ui.screens.SwitchingLambda
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

class QrScannerActivity : ComponentActivity() {
    /** Turns true when the result is returned, so later decodes return nothing. */
    val resultSent = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val granted = remember {
                mutableStateOf(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            }
            // Whatever the input, the launcher asks for the camera.
            val permission = rememberLauncherForActivityResult(object : ActivityResultContract<Any?, Boolean>() {
                override fun createIntent(context: Context, input: Any?) =
                    ActivityResultContracts.RequestPermission().createIntent(context, Manifest.permission.CAMERA)

                override fun parseResult(resultCode: Int, intent: Intent?) =
                    ActivityResultContracts.RequestPermission().parseResult(resultCode, intent)
            }) { granted.value = it }
            LaunchedEffect(Unit, CameraPermissionCheck(permission as d.i_2<*, *>, granted as M.f0_2<Boolean>, null) as suspend CoroutineScope.() -> Unit)
            if (granted.value) {
                ScreenLambda(4, this).invoke(currentComposer, 0)
            } else {
                ScreenLambda(5, permission).invoke(currentComposer, 0)
            }
        }
    }

    fun onScanned(text: String) {
        SwitchingLambda(6, this).invoke(text)
    }
}
