/*
 * Computes a height profile around origin: zero beyond span, rising through two circular arcs to a
 * flat top, then enlarged by a Gaussian bump centred on peak.
 */
package app.ui.screens;

public final class RingCurve {
    public final float height;
    public final float span;
    public final float gain;
    public final float peak;
    public final float origin;

    public RingCurve(float height, float span, float gain, float peak, float origin) {
        super();
        this.height = height;
        this.span = span;
        this.gain = gain;
        this.peak = peak;
        this.origin = origin;
    }

    public final float valueAt(float position) {
        // The distance to origin is absolute, so the curve is symmetric about origin; inset is how
        // far inside the span the point lies.
        float distance = Math.abs(position - origin);
        float inset = span - distance;
        if (inset <= 0.0F) {
            return 0.0F;
        } else if (height <= 0.0F) {
            return 0.0F;
        } else {
            // For height 50 the radii are 20 and 30, so inset 10 gives base 20 - sqrt(300), about
            // 2.68, and inset 50 or more gives the full 50.
            float innerRadius = Math.min(0.4F * height, 26.0F);
            float outerRadius = Math.min(0.6F * height, 40.0F);
            float base;
            if (inset < innerRadius) {
                base = innerRadius - (float) Math.sqrt(innerRadius * innerRadius - inset * inset);
            } else if (inset < innerRadius + outerRadius) {
                float offset = outerRadius - (inset - innerRadius);
                base = height - outerRadius + (float) Math.sqrt(Math.max(0.0F, outerRadius * outerRadius - offset * offset));
            } else {
                base = height;
            }

            // Gaussian boost centred on the peak position.
            float fromPeak = position - peak;
            float boost = (float) Math.exp(-fromPeak * fromPeak / 5000.0F);
            boost = gain * boost;
            // The result equals base * (1 + gain * gaussian / max(height, 1)); at the peak with
            // gain 10 and height 50 the base grows by 20%.
            return base / Math.max(height, 1.0F) * boost + base;
        }
    }
}
