/*
 * Holds Compose-observable draft state for a studio message and settles it against a StudioState
 * once the matching request has finished.
 */
package ren.onekb.openuu

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class StudioDraft {
    var text by mutableStateOf("")
    var model by mutableStateOf("")
    var skill by mutableStateOf("")
    var pending by mutableStateOf("")
    var failed by mutableStateOf(false)
    /**
     * Plain field, not observed by Compose; states whose serial is lower are ignored.
     */
    var serial = 0L

    fun update(state: StudioState) {
        // Acts only while text is pending, the state is not older than serial and the state is no
        // longer busy.
        if (pending.isEmpty() || state.serial < serial || state.busy) return
        failed = state.result == "failed"
        // On failure, the pending text comes back only if the user has not typed new text.
        if (failed && text.isEmpty()) text = pending
        pending = ""
    }
}
