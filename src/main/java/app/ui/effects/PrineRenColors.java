/*
 * Immutable value type carrying a dark-mode flag and twenty-nine long values named for canvas,
 * surface, capsule, border, text, accent, dock and call-to-action roles. Only border, elevated and
 * surface have getters; everything else is read from the public final fields. equals, hashCode and
 * toString each cover isDark plus every long in constructor order. A new field therefore has to be
 * added to the constructor and all three methods in the same position.
 */
package app.ui.effects;

import A.c0_2;

import f0.u_2;

public final class PrineRenColors {
    /**
     * This is the only non-long field: equals compares it with == and hashCode starts from
     * Boolean.hashCode of it, while every other field goes through u_2.c and c0_2.b.
     */
    public final boolean isDark;
    public final long canvas;
    public final long canvasBottom;
    public final long subtle;
    public final long surface;
    public final long elevated;
    public final long recessed;
    public final long capsuleBg;
    public final long capsuleInk;
    public final long capsuleMuted;
    public final long capsuleBorder;
    public final long border;
    public final long borderStrong;
    public final long ink;
    public final long muted;
    public final long azure;
    public final long azureTop;
    public final long azureSoft;
    public final long indigo;
    public final long indigoSoft;
    public final long emerald;
    public final long emeraldSoft;
    public final long vermilion;
    public final long vermilionSoft;
    public final long amber;
    public final long amberSoft;
    public final long dockGlass;
    public final long ctaStart;
    public final long ctaEnd;
    public final long ctaInk;

    /**
     * Thirty positional arguments, twenty-nine of them long. The compiler cannot catch two
     * adjacent longs swapped, so callers must match the field order exactly, from canvas through
     * ctaInk.
     */
    public PrineRenColors(boolean isDark, long canvas, long canvasBottom, long subtle, long surface, long elevated,
                         long recessed, long capsuleBg, long capsuleInk, long capsuleMuted, long capsuleBorder,
                         long border, long borderStrong, long ink, long muted, long azure, long azureTop,
                         long azureSoft, long indigo, long indigoSoft, long emerald, long emeraldSoft,
                         long vermilion, long vermilionSoft, long amber, long amberSoft, long dockGlass,
                         long ctaStart, long ctaEnd, long ctaInk) {
        this.isDark = isDark;
        this.canvas = canvas;
        this.canvasBottom = canvasBottom;
        this.subtle = subtle;
        this.surface = surface;
        this.elevated = elevated;
        this.recessed = recessed;
        this.capsuleBg = capsuleBg;
        this.capsuleInk = capsuleInk;
        this.capsuleMuted = capsuleMuted;
        this.capsuleBorder = capsuleBorder;
        this.border = border;
        this.borderStrong = borderStrong;
        this.ink = ink;
        this.muted = muted;
        this.azure = azure;
        this.azureTop = azureTop;
        this.azureSoft = azureSoft;
        this.indigo = indigo;
        this.indigoSoft = indigoSoft;
        this.emerald = emerald;
        this.emeraldSoft = emeraldSoft;
        this.vermilion = vermilion;
        this.vermilionSoft = vermilionSoft;
        this.amber = amber;
        this.amberSoft = amberSoft;
        this.dockGlass = dockGlass;
        this.ctaStart = ctaStart;
        this.ctaEnd = ctaEnd;
        this.ctaInk = ctaInk;
    }

    /**
     * These return exactly the field values, so reading border, elevated or surface directly gives
     * the same result.
     */
    public final long getBorder() { return border; }
    public final long getElevated() { return elevated; }
    public final long getSurface() { return surface; }

    /**
     * isDark is checked first, then each long through u_2.c in declaration order. The && chain
     * stops at the first mismatch. Null and objects of other types fail the instanceof test before
     * any field is read.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PrineRenColors)) return false;
        PrineRenColors o = (PrineRenColors) other;
        return isDark == o.isDark
            && u_2.c(canvas, o.canvas)
            && u_2.c(canvasBottom, o.canvasBottom)
            && u_2.c(subtle, o.subtle)
            && u_2.c(surface, o.surface)
            && u_2.c(elevated, o.elevated)
            && u_2.c(recessed, o.recessed)
            && u_2.c(capsuleBg, o.capsuleBg)
            && u_2.c(capsuleInk, o.capsuleInk)
            && u_2.c(capsuleMuted, o.capsuleMuted)
            && u_2.c(capsuleBorder, o.capsuleBorder)
            && u_2.c(border, o.border)
            && u_2.c(borderStrong, o.borderStrong)
            && u_2.c(ink, o.ink)
            && u_2.c(muted, o.muted)
            && u_2.c(azure, o.azure)
            && u_2.c(azureTop, o.azureTop)
            && u_2.c(azureSoft, o.azureSoft)
            && u_2.c(indigo, o.indigo)
            && u_2.c(indigoSoft, o.indigoSoft)
            && u_2.c(emerald, o.emerald)
            && u_2.c(emeraldSoft, o.emeraldSoft)
            && u_2.c(vermilion, o.vermilion)
            && u_2.c(vermilionSoft, o.vermilionSoft)
            && u_2.c(amber, o.amber)
            && u_2.c(amberSoft, o.amberSoft)
            && u_2.c(dockGlass, o.dockGlass)
            && u_2.c(ctaStart, o.ctaStart)
            && u_2.c(ctaEnd, o.ctaEnd)
            && u_2.c(ctaInk, o.ctaInk);
    }

    /**
     * Seeds the fold with Boolean.hashCode(isDark) times 31, then c0_2.b combines the running
     * value with each long using multiplier 31. Example: isDark true hashes to 1231, so result
     * starts at 38161; false hashes to 1237, giving 38347.
     */
    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(isDark) * 31;
        int seed = u_2.h;
        result = c0_2.b(result, 31, canvas);
        result = c0_2.b(result, 31, canvasBottom);
        result = c0_2.b(result, 31, subtle);
        result = c0_2.b(result, 31, surface);
        result = c0_2.b(result, 31, elevated);
        result = c0_2.b(result, 31, recessed);
        result = c0_2.b(result, 31, capsuleBg);
        result = c0_2.b(result, 31, capsuleInk);
        result = c0_2.b(result, 31, capsuleMuted);
        result = c0_2.b(result, 31, capsuleBorder);
        result = c0_2.b(result, 31, border);
        result = c0_2.b(result, 31, borderStrong);
        result = c0_2.b(result, 31, ink);
        result = c0_2.b(result, 31, muted);
        result = c0_2.b(result, 31, azure);
        result = c0_2.b(result, 31, azureTop);
        result = c0_2.b(result, 31, azureSoft);
        result = c0_2.b(result, 31, indigo);
        result = c0_2.b(result, 31, indigoSoft);
        result = c0_2.b(result, 31, emerald);
        result = c0_2.b(result, 31, emeraldSoft);
        result = c0_2.b(result, 31, vermilion);
        result = c0_2.b(result, 31, vermilionSoft);
        // amber is folded inline rather than through c0_2.b: its hash is added to the running
        // value and the sum is multiplied by 31. Example: with result 10 and amber 2L,
        // Long.hashCode gives 2, so result becomes (2 + 10) * 31 = 372. Overflow wraps as int
        // arithmetic.
        result = (Long.hashCode(amber) + result) * 31;
        result = c0_2.b(result, 31, amberSoft);
        result = c0_2.b(result, 31, dockGlass);
        result = c0_2.b(result, 31, ctaStart);
        result = c0_2.b(result, 31, ctaEnd);
        // ctaInk's hash is added with no trailing multiply, so it is the only field not scaled by
        // 31 afterwards.
        return Long.hashCode(ctaInk) + result;
    }

    /**
     * isDark prints as true or false through string concatenation. Every long goes through u_2.i,
     * in constructor order, matching the field names shown in the output.
     */
    @Override
    public final String toString() {
        return "PrineRenColors(isDark=" + isDark
            + ", canvas=" + u_2.i(canvas)
            + ", canvasBottom=" + u_2.i(canvasBottom)
            + ", subtle=" + u_2.i(subtle)
            + ", surface=" + u_2.i(surface)
            + ", elevated=" + u_2.i(elevated)
            + ", recessed=" + u_2.i(recessed)
            + ", capsuleBg=" + u_2.i(capsuleBg)
            + ", capsuleInk=" + u_2.i(capsuleInk)
            + ", capsuleMuted=" + u_2.i(capsuleMuted)
            + ", capsuleBorder=" + u_2.i(capsuleBorder)
            + ", border=" + u_2.i(border)
            + ", borderStrong=" + u_2.i(borderStrong)
            + ", ink=" + u_2.i(ink)
            + ", muted=" + u_2.i(muted)
            + ", azure=" + u_2.i(azure)
            + ", azureTop=" + u_2.i(azureTop)
            + ", azureSoft=" + u_2.i(azureSoft)
            + ", indigo=" + u_2.i(indigo)
            + ", indigoSoft=" + u_2.i(indigoSoft)
            + ", emerald=" + u_2.i(emerald)
            + ", emeraldSoft=" + u_2.i(emeraldSoft)
            + ", vermilion=" + u_2.i(vermilion)
            + ", vermilionSoft=" + u_2.i(vermilionSoft)
            + ", amber=" + u_2.i(amber)
            + ", amberSoft=" + u_2.i(amberSoft)
            + ", dockGlass=" + u_2.i(dockGlass)
            + ", ctaStart=" + u_2.i(ctaStart)
            + ", ctaEnd=" + u_2.i(ctaEnd)
            + ", ctaInk=" + u_2.i(ctaInk) + ")";
    }
}
