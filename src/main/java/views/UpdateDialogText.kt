/*
 * Body text of the update dialog.
 */
package views

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun UpdateDialogText(message: String) {
    Text(message)
}
