/*
 * Provides two composable bodies for a keyword search field. Kind 0 draws a separator whose style
 * depends on whether the query has non-blank text. Kind 1 wraps the field's inner content: it
 * shows a muted hint while the query is empty, then invokes the inner content.
 */
package app.remote.ui

import I.S1_2.b as Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.tr

class KeywordSectionContent(
    val kind: Int,
    val palette: PrineRenColors,
    val queryState: MutableState<*>,
) : (Any?, Any?, Any?) -> Any? {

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
                // A blank query such as "  " passes false here, even though kind 1 hides the hint
                // because its length is not 0.
                val isDefaultIcon = (queryState.value as String).isBlank().not()
                separatorLine(isDefaultIcon, palette, composer as M.m_2, 0)
            }

            else -> {
                val inputContent = p1 as (Any?, Any?) -> Any?
                val composer = p2 as Composer
                var changed = (p3 as Number).toInt()
                // When the caller left these bits unset, they are filled from an instance check on
                // inputContent. For example, changed = 0 with a new instance gives 4, and with the
                // same instance gives 2.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changedInstance(inputContent)) 4 else 2
                }
                // It skips only when the masked flags equal 18 and the composer is skipping. With
                // changed = 4 the mask gives 0, so it recomposes.
                if ((changed and 19) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                composer.startReplaceGroup(1446480807)
                // The hint is tied to an empty string only, so any typed character, including a
                // space, removes it.
                if ((queryState.value as String).length == 0) {
                    val hint = tr("follow.keyword", arrayOf(), composer, 6)
                    val fontSize = G0.q_2.S(14)
                    Text(
                        hint,
                        null,
                        palette.muted,
                        fontSize,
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
                        3072,
                        0,
                        131058,
                    )
                }
                composer.endReplaceGroup()
                // Only the bits under mask 14 are passed on, so changed = 18 forwards 2 to the
                // inner content.
                inputContent.invoke(composer, changed and 14)
            }
        }
        return Unit
    }
}
