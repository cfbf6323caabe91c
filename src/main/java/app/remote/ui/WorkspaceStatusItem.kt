/*
 * Renders a workspace status item in two forms, with kind set by constructor argument order. Kind
 * 0 shows a localized label: "installed" becomes a text button whose content is
 * PairingMenuContent's arrow label and whose click goes to a StateAction on the shared state,
 * while "running" is plain muted semibold text. Kind 1 draws a DimmedOverlay driven by the
 * installed flag and the state's Boolean. Both kinds share one MutableState, so the button's click
 * and the arrow direction follow the same value.
 */
package app.remote.ui

import androidx.compose.foundation.layout.padding
import I.S1_2.b as Text
import I.o0_2.g as TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import U.f_2.b as rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.tr

class WorkspaceStatusItem private constructor(
    val kind: Int,
    val installed: Boolean,
    val palette: PrineRenColors,
    val expandedState: MutableState<*>,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * The order (Boolean, state, palette) selects kind 0. It differs from the other constructor
     * only in argument order, so swapping those arguments changes which body runs.
     */
    constructor(
        installed: Boolean,
        imageResource: MutableState<*>,
        palette: PrineRenColors,
    ) : this(
        kind = 0,
        installed = installed,
        palette = palette,
        expandedState = imageResource,
    )

    /**
     * The order (Boolean, palette, state) selects kind 1, the overlay.
     */
    constructor(
        installed: Boolean,
        palette: PrineRenColors,
        imageResource: MutableState<*>,
    ) : this(
        kind = 1,
        installed = installed,
        palette = palette,
        expandedState = imageResource,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val label = tr(
                        if (installed) "workspace.installed" else "workspace.running",
                        arrayOf(),
                        composer,
                        0,
                    )
                    // Each branch has its own replace group, so switching installed replaces the
                    // button with the text, or the reverse, instead of reusing the other's slots.
                    if (installed) {
                        composer.startReplaceGroup(1125988234)
                        composer.startReplaceGroup(-1072054587)
                        val invalid = composer.changed(expandedState)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === Composer.Empty) {
                            onClick = StateUpdateAction(expandedState as M.f0_2<*>, 13)
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        // The button's content is built with PairingMenuContent's label
                        // constructor, which shows the same label plus an arrow read from
                        // expandedState.
                        TextButton(
                            onClick as () -> Unit,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            rememberComposableLambda(
                                -2037596176,
                                PairingMenuContent(label, palette, expandedState),
                                composer,
                            ),
                            composer,
                            805306368,
                            510,
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1126297893)
                        val fontSize = G0.q_2.S(13)
                        Text(
                            label,
                            Modifier.padding(horizontal = 4.dp),
                            palette.muted.value.toLong(),
                            fontSize,
                            null,
                            FontWeight.SemiBold,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            199728,
                            0,
                            131024,
                        )
                        composer.endReplaceGroup()
                    }
                }
            }

            else -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Here the shared state must hold a Boolean, and it is read on every
                    // recomposition of the overlay.
                    val shadow = expandedState.value as Boolean
                    FlagComposable(installed, shadow, palette, 0).invoke(composer, 0)
                }
            }
        }
        return Unit
    }
}
