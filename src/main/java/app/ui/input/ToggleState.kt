/*
 * A control whose checked flag a one-argument callback sets (PinDismissCallback's kind 1).
 */
package app.ui.input

interface ToggleState {
    var checked: Boolean
}
