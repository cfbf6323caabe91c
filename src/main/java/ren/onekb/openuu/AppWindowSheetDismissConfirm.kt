/*
 * A cancel button that can be passed wherever a composable lambda is expected; pressing it writes
 * null into the shared confirming state, so every reader of that state recomposes with no value.
 */
package ren.onekb.openuu

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** 取消确认的文字按钮：点击后把确认状态清空。 */
internal class AppWindowSheetDismissConfirm<T>(
    private val confirming: MutableState<T?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one click lambda across recompositions, so the button is not handed a new
        // onClick each time.
        TextButton(onClick = remember { { dismissConfirm(confirming) } }) {
            Text(tr("btn.cancel"))
        }
    }

    companion object {
        private fun <T> dismissConfirm(confirming: MutableState<T?>) {
            confirming.value = null
        }
    }
}
