/*
 * A cleanup result for a DisposableEffect: when the effect leaves composition or its keys change,
 * dispose hides the keyboard for the held view, drops that view's focus, and reports an empty
 * composing string.
 */
package ren.onekb.openuu

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** 释放时收起软键盘、清除输入框焦点，并把组合文本清空。 */
internal class DirectRemoteImeHostDisposable(
    private val hostEditText: MutableState<View?>,
    private val currentOnComposing: State<(String) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        val host = hostEditText.value
        if (host != null) {
            val imm = host.context.getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE,
            ) as? InputMethodManager
            imm?.hideSoftInputFromWindow(host.windowToken, 0)
            host.clearFocus()
        }
        // Runs even when no view is held, so the composing text is always reset.
        currentOnComposing.value("")
    }
}
