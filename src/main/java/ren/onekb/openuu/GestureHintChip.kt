/*
 * Draws the first-gesture hint as a clickable chip whose content is
 * RemoteWorkspaceFirstGestureHint with the same colors. A click runs a lambda, kept per hintPrefs
 * value, that saves a seen flag and then passes false into showFirstGestureHint.
 */
package ren.onekb.openuu

import android.content.SharedPreferences
import app.ui.effects.PrineRenColors

/**
 * 首次手势提示浮层：点击后记录已看过并隐藏提示。
 */
internal class GestureHintChip(
    private val colors: PrineRenColors,
    private val hintPrefs: SharedPreferences,
    private val showFirstGestureHint: androidx.compose.runtime.MutableState<Boolean>
) : (m.t_2, M.m_2, Int) -> Unit {
    override fun invoke(scope: m.t_2, composer: M.m_2, i: Int) {
        val background = f0.u_2.b(0.98f, colors.panel)
        val shape = z.e_2.a(999f)
        val strokeWidth = 0.75f
        val hintFill = colors.highlightBorder
        val border = i0.f_2.E(strokeWidth, hintFill)
        val shadowElevation = 6f
        val composerImpl = composer as M.q_2
        composerImpl.W(572334863)
        val prefsChanged = composerImpl.h(hintPrefs)
        val preferences = hintPrefs
        val state = showFirstGestureHint
        // 以 hintPrefs 为键缓存点击回调
        var onClick = composerImpl.L()
        // A new lambda capturing the current preferences and state is built and stored only when
        // the hintPrefs check returns true or the slot holds M.l_2.a; otherwise the stored one is
        // reused.
        if (prefsChanged || onClick === M.l_2.a) {
            onClick = { markGestureHintSeen(preferences, state) }
            composerImpl.g0(onClick)
        }
        composerImpl.p(false)
        @Suppress("UNCHECKED_CAST")
        I.K1_2.b(
            onClick as () -> Unit, null, false, shape, background, 0L, shadowElevation, border, null,
            U.f_2.b(1098174537, @androidx.compose.runtime.Composable { RemoteWorkspaceFirstGestureHint(colors) }, composerImpl),
            composerImpl, 12582912, 614
        )
    }

    companion object {
        private fun markGestureHintSeen(preferences: SharedPreferences, state: androidx.compose.runtime.MutableState<Boolean>) =
            dismissGestureHint(preferences, state)

        private fun dismissGestureHint(prefs: SharedPreferences, showHint: androidx.compose.runtime.MutableState<Boolean>) {
            // The flag is written with apply(), so the click does not wait on disk, and it is
            // saved before the state is set to false.
            prefs.edit().putBoolean("prineren_remote_gesture_hint_v1", true).apply()
            `RemoteWorkspaceView$lambda$85`(showHint, false)
        }
    }
}
