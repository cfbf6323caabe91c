/*
 * Immutable value type holding eighteen long values whose names describe roles such as plate,
 * engraving, strip, readout, ink, LED and knob. Palettes builds its two instances by passing
 * arguments in constructor order. equals, hashCode and toString each walk the fields in that same
 * order, so a new field has to be added to the constructor and to all three methods. Longs are
 * compared with u_2.c and formatted with u_2.i rather than with == and plain digits.
 */
package app.ui.effects;

import A.c0_2;

import f0.u_2;

public final class Palette {
    public final long plateTop;
    public final long plateBottom;
    public final long plateMid;
    public final long engraveDark;
    public final long engraveLight;
    public final long strip;
    public final long stripRaised;
    public final long stripDim;
    public final long readout;
    public final long readoutDim;
    public final long ink;
    public final long label;
    public final long secondary;
    public final long tertiary;
    public final long ledOff;
    public final long signal;
    public final long knobLow;
    public final long sleeve;

    /**
     * All eighteen parameters are long, so two swapped arguments still compile. Callers must
     * follow this exact order, from plateTop through sleeve.
     */
    public Palette(
        long plateTop,
        long plateBottom,
        long plateMid,
        long engraveDark,
        long engraveLight,
        long strip,
        long stripRaised,
        long stripDim,
        long readout,
        long readoutDim,
        long ink,
        long label,
        long secondary,
        long tertiary,
        long ledOff,
        long signal,
        long knobLow,
        long sleeve
    ) {
        this.plateTop = plateTop;
        this.plateBottom = plateBottom;
        this.plateMid = plateMid;
        this.engraveDark = engraveDark;
        this.engraveLight = engraveLight;
        this.strip = strip;
        this.stripRaised = stripRaised;
        this.stripDim = stripDim;
        this.readout = readout;
        this.readoutDim = readoutDim;
        this.ink = ink;
        this.label = label;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.ledOff = ledOff;
        this.signal = signal;
        this.knobLow = knobLow;
        this.sleeve = sleeve;
    }

    /**
     * Returns false at the first field whose u_2.c comparison fails. The instanceof test also
     * rejects null and other types.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Palette)) return false;
        Palette o = (Palette) other;
        if (!u_2.c(this.plateTop, o.plateTop)) return false;
        if (!u_2.c(this.plateBottom, o.plateBottom)) return false;
        if (!u_2.c(this.plateMid, o.plateMid)) return false;
        if (!u_2.c(this.engraveDark, o.engraveDark)) return false;
        if (!u_2.c(this.engraveLight, o.engraveLight)) return false;
        if (!u_2.c(this.strip, o.strip)) return false;
        if (!u_2.c(this.stripRaised, o.stripRaised)) return false;
        if (!u_2.c(this.stripDim, o.stripDim)) return false;
        if (!u_2.c(this.readout, o.readout)) return false;
        if (!u_2.c(this.readoutDim, o.readoutDim)) return false;
        if (!u_2.c(this.ink, o.ink)) return false;
        if (!u_2.c(this.label, o.label)) return false;
        if (!u_2.c(this.secondary, o.secondary)) return false;
        if (!u_2.c(this.tertiary, o.tertiary)) return false;
        if (!u_2.c(this.ledOff, o.ledOff)) return false;
        if (!u_2.c(this.signal, o.signal)) return false;
        if (!u_2.c(this.knobLow, o.knobLow)) return false;
        if (!u_2.c(this.sleeve, o.sleeve)) return false;
        return true;
    }

    /**
     * Folds the fields in declaration order. It starts from plateTop's hash times 31, c0_2.b then
     * combines the accumulated value with each next field using multiplier 31, and sleeve closes
     * the fold.
     */
    @Override
    public final int hashCode() {
        int seed = u_2.h;
        // Example: for plateTop = 5L, Long.hashCode gives 5, so result starts at 155 before
        // plateBottom is folded in. Overflow wraps silently, as int arithmetic does.
        int result = Long.hashCode(this.plateTop) * 31;
        result = c0_2.b(result, 31, this.plateBottom);
        result = c0_2.b(result, 31, this.plateMid);
        result = c0_2.b(result, 31, this.engraveDark);
        result = c0_2.b(result, 31, this.engraveLight);
        result = c0_2.b(result, 31, this.strip);
        result = c0_2.b(result, 31, this.stripRaised);
        result = c0_2.b(result, 31, this.stripDim);
        result = c0_2.b(result, 31, this.readout);
        result = c0_2.b(result, 31, this.readoutDim);
        result = c0_2.b(result, 31, this.ink);
        result = c0_2.b(result, 31, this.label);
        result = c0_2.b(result, 31, this.secondary);
        result = c0_2.b(result, 31, this.tertiary);
        result = c0_2.b(result, 31, this.ledOff);
        result = c0_2.b(result, 31, this.signal);
        result = c0_2.b(result, 31, this.knobLow);
        // sleeve's hash is added with no trailing multiply, so the last field is the only one not
        // scaled by 31 afterwards.
        return Long.hashCode(this.sleeve) + result;
    }

    @Override
    public final String toString() {
        // Each value is formatted by u_2.i, so the text follows that helper's format rather than
        // the raw long digits. Fields appear in constructor order.
        return "Palette(plateTop=" + u_2.i(this.plateTop) +
               ", plateBottom=" + u_2.i(this.plateBottom) +
               ", plateMid=" + u_2.i(this.plateMid) +
               ", engraveDark=" + u_2.i(this.engraveDark) +
               ", engraveLight=" + u_2.i(this.engraveLight) +
               ", strip=" + u_2.i(this.strip) +
               ", stripRaised=" + u_2.i(this.stripRaised) +
               ", stripDim=" + u_2.i(this.stripDim) +
               ", readout=" + u_2.i(this.readout) +
               ", readoutDim=" + u_2.i(this.readoutDim) +
               ", ink=" + u_2.i(this.ink) +
               ", label=" + u_2.i(this.label) +
               ", secondary=" + u_2.i(this.secondary) +
               ", tertiary=" + u_2.i(this.tertiary) +
               ", ledOff=" + u_2.i(this.ledOff) +
               ", signal=" + u_2.i(this.signal) +
               ", knobLow=" + u_2.i(this.knobLow) +
               ", sleeve=" + u_2.i(this.sleeve) + ")";
    }
}
