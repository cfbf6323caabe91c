/*
 * Maps each Lifecycle.Event ordinal to a small case number for switching: ON_RESUME to 1, ON_PAUSE
 * to 2, and every other event to 0.
 */
package app.remote.ui;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleSwitchMap {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] ordinals = new int[Lifecycle.Event.values().length];
        // Each NoSuchFieldError catch leaves that slot at 0 if the constant is absent at run time,
        // so class setup still completes.
        try {
            ordinals[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = ordinals;
    }
}
