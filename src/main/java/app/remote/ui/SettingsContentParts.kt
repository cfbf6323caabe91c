/*
 * Pieces that SettingsContentLambda's device and bot branches hand on: the labels of the Tailscale
 * address field and of its save button, a bot profile's menu text, and the menu item's action.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.OpenUUViewModel

internal object SettingsModifiers {
    @Suppress("UNCHECKED_CAST")
    val default = ConnectionSheetComposables.addressLabel as Any as Function2<Any?, Any?, Any?>

    @Suppress("UNCHECKED_CAST")
    val switchDefault = ButtonLabelLambdas.saveLabel as Any as Function3<Any?, Any?, Any?, Any?>
}

/** A menu item's text: CardTextLambda, whose kind 1 shows it plainly. */
typealias ListContent = CardTextLambda

/** Picks the bot profile [key] of the pin's bot: the menu closes first, then the bot switches. */
class ActionLambda2(
    private val viewModel: OpenUUViewModel,
    private val summary: CompanionPinSummary,
    private val key: String,
    private val menuState: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        val bot = viewModel.watchRules.value[summary.id]?.live?.bot ?: return
        bot.profiles.entries.firstOrNull { it.key == key }?.let { viewModel.switchBotProfile(summary, bot, it) }
    }
}
