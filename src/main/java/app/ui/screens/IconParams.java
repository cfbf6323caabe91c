/*
 * Immutable value of five floats (x, y, scale, opacity, ring) with field-by-field equality, a
 * matching hash and a readable string form.
 */
package app.ui.screens;


public final class IconParams {
    public final float x;
    public final float y;
    public final float scale;
    public final float opacity;
    public final float ring;

    public IconParams(float x, float y, float scale, float opacity, float ring) {
        super();
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.opacity = opacity;
        this.ring = ring;
    }

    /**
     * Float.compare is used instead of == so two NaN fields count as equal and 0.0 differs from
     * -0.0, which keeps equals consistent with the Float.hashCode values used in hashCode.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IconParams)) return false;
        IconParams params = (IconParams) other;
        if (Float.compare(x, params.x) != 0) return false;
        if (Float.compare(y, params.y) != 0) return false;
        if (Float.compare(scale, params.scale) != 0) return false;
        if (Float.compare(opacity, params.opacity) != 0) return false;
        if (Float.compare(ring, params.ring) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {

        // The hash starts from x times 31, folds in y, scale and opacity through
        // (hash + Float.hashCode(v)) * 31, and adds ring last without
        // multiplying; any field added to equals must be added here too.
        int hash = Float.hashCode(x) * 31;
        hash = (hash + Float.hashCode(y)) * 31;
        hash = (hash + Float.hashCode(scale)) * 31;
        hash = (hash + Float.hashCode(opacity)) * 31;
        hash += Float.hashCode(ring);
        return hash;
    }

    @Override
    public final String toString() {
        return "Icon(x=" + x + ", y=" + y + ", scale=" + scale + ", opacity=" + opacity + ", ring=" + ring + ")";
    }
}
