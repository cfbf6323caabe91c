/*
 * Pairs a label with an S1.e_2 applier and a mutable merging flag. applyTo passes the key and a
 * value to an i_2 configuration through c, and toString prefixes the label.
 */
package semantics;

import E0.i_2;
import E0.q_2;

public final class AccessibilityKey {
    public final String label;
    public final S1.e_2 applier;
    /**
     * Stays false unless the three-argument constructor sets it.
     */
    public boolean merging;

    public AccessibilityKey(String label, S1.e_2 applier) {
        this.label = label;
        this.applier = applier;
    }

    // Uses the default applier
    public AccessibilityKey(String label) {
        this(label, q_2.q);
    }

    // Constructor with merging and applier
    public AccessibilityKey(String label, boolean merging, S1.e_2 applier) {
        // Delegating first assigns label and applier before merging is set.
        this(label, applier);
        this.merging = merging;
    }

    // Hands this key and the value to the configuration
    public final void applyTo(i_2 config, Object value) {
        config.c(this, value);
    }

    @Override
    public final String toString() {
        return "AccessibilityKey: " + this.label;
    }
}
