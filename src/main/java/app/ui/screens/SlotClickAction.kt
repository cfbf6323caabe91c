/*
 * No-argument action of the shortcut panel that sends one key with its own modifiers through the
 * panel's (key, modifiers) callback. Kind 1 is ⌃C: key 8 (C) with ⌃ (2).
 */
package app.ui.screens

internal class SlotClickAction(private val kind: Int, private val onCommandKey: (Int, Int) -> Unit) : () -> Unit {
    override fun invoke() {
        if (kind == 1) onCommandKey(8, 2)
    }
}
