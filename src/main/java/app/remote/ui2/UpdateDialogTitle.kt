/*
 * Title of the update dialog: a required update and an optional one are named apart.
 */
package app.remote.ui2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ren.onekb.openuu.tr

@Composable
fun UpdateDialogTitle(required: Boolean) {
    Text(tr(if (required) "update.required_title" else "update.available_title"))
}
