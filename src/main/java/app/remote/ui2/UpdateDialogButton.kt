/*
 * Each entry draws its own translated label through invoke, so callers pick a button by enum
 * constant and render it with the row scope of the dialog's button area.
 */
package app.remote.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ren.onekb.openuu.tr

// Labels shown inside the update dialog's text buttons.
enum class UpdateDialogButton : @Composable (RowScope) -> Unit {

    /**
     * Asks the user to run the update check again.
     */
    retryButton {
        @Composable
        override fun invoke(scope: RowScope) {
            Text(text = tr("update.retry_check"))
        }
    },

    /**
     * Labels the choice to leave the app.
     */
    quitButton {
        @Composable
        override fun invoke(scope: RowScope) {
            Text(text = tr("update.quit"))
        }
    },

    remindLaterButton {
        @Composable
        override fun invoke(scope: RowScope) {
            Text(text = tr("update.remind_later"))
        }
    };

    /**
     * The scope parameter is accepted but no entry reads it.
     */
    @Composable
    abstract override fun invoke(scope: RowScope)

}
