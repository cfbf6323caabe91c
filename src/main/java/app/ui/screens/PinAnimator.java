/*
 * Animates a pin row with eight springs driven by selected, pressed and how long selection has
 * lasted. update advances time, hands the events list to G1.r.E0, derives targets and steps all
 * springs in sub-steps, or jumps straight to targets when instant is set. The getters shape spring
 * positions with smoothStep into scale, alpha and fade values, and indexAt maps an x coordinate to
 * a pin index through scrollOffset.
 */
package app.ui.screens;


import java.util.ArrayList;

public final class PinAnimator {
    public final int count;
    public final boolean instant;
    public final Spring outerDot = new Spring(260, 21);
    public final Spring ring = new Spring(290, 17);
    public final Spring check = new Spring(320, 26);
    public final Spring pulse = new Spring(170, 22);
    public final Spring highlight = new Spring(380, 26);
    public final Spring glow = new Spring(500, 42);
    public final Spring shake = new Spring(600, 36);
    public final Spring bar = new Spring(300, 30);
    /**
     * Handed to G1.r.E0 with a SwitchingLambda on every update; isActive stays true while it
     * is non-empty.
     */
    public final ArrayList events = new ArrayList();
    public float scrollOffset = 0.0F;

    public double time = 0.0;

    /**
     * Start of the current selection; cleared to null on every update while selected is false.
     */
    public Double startTime = null;

    public boolean selected;

    public boolean pressed;

    public long lastFrame = 0L;

    public PinAnimator(int count, boolean instant) {
        super();
        this.count = count;
        this.instant = instant;
    }

    /**
     * Cubic ease 3v² - 2v³ applied after G0.q_2.q with bounds 0 and 1; for example 0.25 gives
     * 0.15625 and 0.5 gives 0.5.
     */
    public static float smoothStep(float value) {
        value = G0.q_2.q(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    public final void update(float delta) {
        delta = G0.q_2.q(delta, 0.0F, 0.05F);
        time += (double) delta;
        G1.r.E0(events, new SwitchingLambda(2, this));
        Double cleared = null;
        if (!selected) {
            startTime = cleared;
        } else if (startTime == null) {
            startTime = time;
        }

        // The highlight turns on once the pin has stayed selected for 0.6 s.
        boolean held;
        if (!selected) {
            held = false;
        } else {
            double now = time;
            Double start = startTime;
            double since;
            if (start != null) {
                since = start;
            } else {
                since = now;
            }
            if (now - since >= 0.6) {
                held = true;
            } else {
                held = false;
            }
        }

        float off = 0.0F;
        float active;
        if (pressed || selected) {
            active = 1.0F;
        } else {
            active = 0.0F;
        }

        float pressedTarget;
        if (pressed) {
            pressedTarget = 1.0F;
        } else {
            pressedTarget = 0.0F;
        }

        float selectedTarget;
        if (selected) {
            selectedTarget = 1.0F;
        } else {
            selectedTarget = off;
        }

        // Instant mode sets positions and returns, leaving glow, shake and all velocities as they
        // were; highlight follows selection without the 0.6 s hold.
        if (instant) {
            outerDot.position = active;
            ring.position = active;
            check.position = pressedTarget;
            pulse.position = selectedTarget;
            bar.position = selectedTarget;
            highlight.position = selectedTarget;
            return;
        }

        // Sub-steps keep every spring step at no more than 1/240 s.
        int steps = Math.max(1, (int) (float) Math.ceil(240 * delta - 1e-06F));
        float stepDelta = delta / steps;
        float highlightTarget;
        if (held) {
            highlightTarget = 1.0F;
        } else {
            highlightTarget = 0.0F;
        }

        for (int step = 0; step < steps; step++) {
            outerDot.step(active, stepDelta);
            ring.step(active, stepDelta);
            check.step(pressedTarget, stepDelta);
            pulse.step(selectedTarget, stepDelta);
            highlight.step(highlightTarget, stepDelta);
            glow.step(pressedTarget, stepDelta);
            shake.step(pressedTarget, stepDelta);
            bar.step(selectedTarget, stepDelta);
        }
    }

    public final float fadeIn() {
        // Progress 0.05 maps to 0 and 0.9 to 1, with the ease in between.
        return smoothStep((this.progress() - 0.05F) / 0.85F);
    }

    public final float dotScale() {
        // The dot fades out as ring reaches one third and as progress reaches one quarter; the two
        // factors multiply.
        float ringFade = Math.max(0.0F, 1 - ring.position * 3.0F);
        float eased = smoothStep(this.progress() * 4.0F);
        return (1.0F - eased) * ringFade;
    }

    public final float labelAlpha() {
        float checkAmount = G0.q_2.q(check.position, 0.0F, 1.0F);
        float eased = smoothStep(this.progress() * 3.0F);
        return (1.0F - eased) * checkAmount;
    }

    public final float progress() {
        return Math.max(0.0F, pulse.position);
    }

    public final boolean isActive() {
        return selected || pressed || ring.position != 0.0F || pulse.position != 0.0F || !events.isEmpty();
    }

    public final int indexAt(float x) {
        // Pins are spaced 52 units apart around the middle index; with 5 pins and x - scrollOffset
        // = 52 the raw index is 2 + 1 = 3, then passed to G0.q_2.r with bounds 0 and count - 1.
        x = (x - scrollOffset) / 52.0F;
        return G0.q_2.r(kotlin.math.MathKt.roundToInt((float) (count - 1) * 0.5F + x), 0, count - 1);
    }
}
