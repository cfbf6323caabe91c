/*
 * Draws one of three banner pieces, chosen by a private kind code that each public constructor
 * sets: an accent-or-ink label, a centred ink-or-muted label, or a button that starts the view
 * model's update. content and owner are stored as Any and cast back in invoke. The casts hold only
 * because each constructor pairs its kind with matching types.
 */
package app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.MainActivity
import theme.AppColors

// kind selects what is drawn: 0 and 1 are text labels, 2 is the update button
internal class UpdateBannerContent private constructor(
    private val kind: Int,
    private val content: Any,
    private val highlighted: Boolean,
    private val owner: Any,
) : @Composable () -> Unit {

    /**
     * Here highlighted carries busy, and the button stays disabled while it is true.
     */
    constructor(activity: MainActivity, busy: Boolean, dialogState: State<*>) : this(
        kind = 2,
        content = dialogState,
        highlighted = busy,
        owner = activity,
    )

    /**
     * The two text constructors differ only in parameter order: text first gives kind 1, and
     * highlighted first gives kind 0.
     */
    constructor(text: String, highlighted: Boolean, colors: AppColors) : this(
        kind = 1,
        content = text,
        highlighted = highlighted,
        owner = colors,
    )

    constructor(highlighted: Boolean, colors: AppColors, text: String) : this(
        kind = 0,
        content = text,
        highlighted = highlighted,
        owner = colors,
    )

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                val colors = owner as AppColors
                // Kind 0 keeps a single font weight and changes only its colour when highlighted.
                Text(
                    text = content as String,
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                    color = if (highlighted) colors.accent else colors.ink,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            1 -> Box(
                modifier = Modifier.padding(vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                val colors = owner as AppColors
                Text(
                    text = content as String,
                    color = if (highlighted) colors.ink else colors.muted,
                    fontSize = 12.sp,
                    fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Medium,
                )
            }

            else -> {
                val model = (owner as MainActivity).viewModel
                // Remembering the bound reference, keyed on the view model, keeps onClick the same
                // object across recompositions until the view model changes.
                val onUpdate = remember(model) { model::downloadAndInstallUpdate }
                Button(
                    onClick = onUpdate,
                    enabled = !highlighted,
                    content = DialogSlot(content as State<*>, 3),
                )
            }
        }
    }
}
