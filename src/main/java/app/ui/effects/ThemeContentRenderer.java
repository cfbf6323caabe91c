/*
 * Callback that captures a scale, a modifier and two int masks. When invoked with a composer, it
 * calls ThemeContent.render again with those captured values.
 */
package app.ui.effects;

import F1.z_2;

import M.m_2;

import Y.q_2;

public final class ThemeContentRenderer implements S1.e_2 {
    public final float scale;
    public final q_2 modifier;
    public final int changed;
    public final int defaultMask;

    public ThemeContentRenderer(float scale, q_2 modifier, int changed, int defaultMask) {
        this.scale = scale;
        this.modifier = modifier;
        this.changed = changed;
        this.defaultMask = defaultMask;
    }

    @Override
    public final Object invoke(Object composer, Object flag) {
        m_2 c = (m_2) composer;
        int nextFlag = M.d_2.b0(changed | 1);
        ThemeContent.render(scale, modifier, c, nextFlag, defaultMask);
        return z_2.a;
    }
}
