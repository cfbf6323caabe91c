/*
 * Lifecycle observer whose constructor arguments change type with `mode`. In mode 0, `scanner` is
 * a `MutableState<BarcodeView?>` and `sessionReady` is a `MutableState<Boolean>`. In any other
 * mode, they are an `OnBackPressedDispatcher` and a `ComponentActivity`. It acts only after being
 * added to a lifecycle.
 */
package app.remote.ui

import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.journeyapps.barcodescanner.BarcodeView

/**
 * Mode 0 resumes and pauses the barcode scanner with the lifecycle; any other mode hooks the
 * back dispatcher to the activity's back invoker once the activity is created.
 */
class LifecycleBinder(
    private val scanner: Any?,
    private val mode: Int,
    private val sessionReady: Any?,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val view = (scanner as MutableState<BarcodeView?>).value
                // While no view is set, every event is ignored.
                if (view != null) {
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> {
                            @Suppress("UNCHECKED_CAST")
                            if ((sessionReady as MutableState<Boolean>).value) {
                                view.resume()
                            }
                        }
                        Lifecycle.Event.ON_PAUSE -> view.pause()
                        else -> Unit
                    }
                }
            }
            else -> {
                // These casts run on every event, not only on `ON_CREATE`.
                val backDispatcher = scanner as OnBackPressedDispatcher
                val activity = sessionReady as ComponentActivity
                if (event == Lifecycle.Event.ON_CREATE) {
                    val dispatcher: OnBackInvokedDispatcher = activity.onBackInvokedDispatcher
                    // Done once, at creation, to link the back dispatcher to the activity's back
                    // invoker.
                    backDispatcher.setOnBackInvokedDispatcher(dispatcher)
                }
            }
        }
    }
}
