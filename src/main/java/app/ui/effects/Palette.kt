/*
 * Immutable value type holding eighteen colours whose names describe roles such as plate,
 * engraving, strip, readout, ink, LED and knob. Palettes builds its two instances by passing
 * arguments in constructor order. equals, hashCode and toString each walk the fields in that same
 * order. The lobby reads a few of them under role names (plate, onPlate, outline, hint, sheet,
 * accent, muted).
 */
package app.ui.effects

import androidx.compose.ui.graphics.Color

/**
 * All eighteen parameters are colours, so two swapped arguments still compile. Callers must
 * follow this exact order, from plateTop through sleeve.
 */
data class Palette(
    val plateTop: Color,
    val plateBottom: Color,
    val plateMid: Color,
    val engraveDark: Color,
    val engraveLight: Color,
    val strip: Color,
    val stripRaised: Color,
    val stripDim: Color,
    val readout: Color,
    val readoutDim: Color,
    val ink: Color,
    val label: Color,
    val secondary: Color,
    val tertiary: Color,
    val ledOff: Color,
    val signal: Color,
    val knobLow: Color,
    val sleeve: Color,
) {
    val plate get() = plateTop
    val onPlate get() = ink
    val outline get() = engraveDark
    val hint get() = tertiary
    val sheet get() = plateMid
    val accent get() = signal
    val muted get() = secondary
}
