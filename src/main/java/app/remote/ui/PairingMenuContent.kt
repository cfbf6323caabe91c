/*
 * Supplies three composable bodies used as slot content, with kind choosing the body. Kind 0
 * renders a pin action row whose detail mode follows a text state. Kind 1 renders a label with an
 * up or down arrow that tracks the menu's expanded state; this is the button content used by
 * WorkspaceStatusItem. Kind 2 lists one dropdown item per companion pin summary, each with a
 * cached click handler. All bodies return early when the skip check passes.
 */
package app.remote.ui

import I.S1_2.b as Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.OpenUUViewModel

/**
 * The meaning of the fields depends on kind. value is either the colors or the view model, and
 * explicitExpanded is the label string for kind 1 but a MutableState for kinds 0 and 2.
 */
class PairingMenuContent private constructor(
    val kind: Int,
    val value: Any?,
    val auxState: MutableState<*>,
    val explicitExpanded: Any?,
) : (Any?, Any?, Any?) -> Any? {

    constructor(
        labelText: String,
        colors: PrineRenColors,
        menuExpanded: MutableState<*>,
    ) : this(
        kind = 1,
        value = colors,
        auxState = menuExpanded,
        explicitExpanded = labelText,
    )

    constructor(
        viewModel: OpenUUViewModel,
        devices: MutableState<*>,
        selectedBotId: MutableState<*>,
    ) : this(
        kind = 2,
        value = viewModel,
        auxState = devices,
        explicitExpanded = selectedBotId,
    )

    constructor(
        colors: PrineRenColors,
        deviceSummary: MutableState<*>,
        pageOpen: MutableState<*>,
    ) : this(
        kind = 0,
        value = colors,
        auxState = deviceSummary,
        explicitExpanded = pageOpen,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // The detail mode is on only for non-blank text. For example, "" or "  " gives
                // false, and "ab" gives true.
                val showDetail = !((explicitExpanded as MutableState<*>).value as String).isBlank()
                composer.startReplaceGroup(-1072279350)
                val invalid = composer.changed(auxState)
                var onDown = composer.rememberedValue()
                if (invalid || onDown === Composer.Empty) {
                    // StateAction is keyed on the auxState instance and reused across
                    // recompositions until that object changes.
                    onDown = StateUpdateAction(auxState as M.f0_2<*>, 12)
                    composer.updateRememberedValue(onDown)
                }
                composer.endReplaceGroup()
                pinActionRow(showDetail, value as PrineRenColors, onDown as () -> Unit, composer as M.m_2, 0)
            }

            1 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // The arrow points up while the menu is open (auxState true) and down when closed,
                // with two leading spaces separating it from the label.
                val arrow = if (auxState.value as Boolean) "  ▴" else "  ▾"
                Text(
                    (explicitExpanded as String) + arrow,
                    null,
                    (value as PrineRenColors).ink.value.toLong(),
                    0L,
                    null,
                    null,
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
                    0,
                    0,
                    131066,
                )
            }

            else -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                // An empty list emits no items. Each summary gets its own remembered slot in
                // iteration order, so reordering the list pairs handlers with new summaries
                // through the change check below.
                for (summary in auxState.value as List<CompanionPinSummary>) {
                    val text = DetailHeaderContent(1, summary)
                    composer.startReplaceGroup(1549803334)
                    val viewModel = value as OpenUUViewModel
                    // The handler is rebuilt when either the view model or this summary instance
                    // changes, using or so both checks always run.
                    val invalid = composer.changedInstance(viewModel) or composer.changedInstance(summary)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = PinActionCallback(viewModel, summary, explicitExpanded as MutableState<Any?>, 1)
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    DropdownMenuItem(
                        text,
                        onClick as () -> Unit,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        composer,
                        6,
                        508,
                    )
                }
            }
        }
        return Unit
    }
}
