/*
 * Renders a full-width shortcut panel: an optional one-line label strip on top, then a
 * fixed-height row. The row's scrollable part holds an optional icon button, four modifier
 * toggles, key and arrow buttons and an action button, and a dismiss button is pinned at the row's
 * end. The class keeps no state of its own besides the remembered scroll position. The caller owns
 * the modifier bitmask and must rebuild the panel when it changes, and every tap leaves through
 * one of the constructor callbacks. It is a composable function of AnimatedVisibilityScope so it
 * can serve as animated content, though the scope is never read.
 */
package app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import widgets.ActionButton

/**
 * An immutable bundle of display inputs and callbacks. modifiers is a bitmask read by the four
 * toggles, and onCommandKey is the only callback that takes two ints.
 */
internal class ShortcutPanel(
    private val theme: AppColors,
    private val label: String,
    private val dismissAction: () -> Unit,
    private val showIcon: Boolean,
    private val iconContent: () -> Unit,
    private val modifiers: Int,
    private val onModifierToggle: (Int) -> Unit,
    private val onNavigate: (Int) -> Unit,
    private val onConfirm: (String) -> Unit,
    private val onCommandKey: (Int, Int) -> Unit,
    private val actionContent: () -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.surface),
        ) {
            // A blank or whitespace-only label drops the strip entirely, so the button row becomes
            // the panel's top edge.
            if (label.isNotBlank()) {
                // Capped at one line with an ellipsis so a long label cannot grow the panel's
                // height.
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(theme.border)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = theme.ink,
                    fontSize = 11.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            // The outer row is fixed at 36dp. The inner strip takes weight 1, so it fills only the
            // width left after the dismiss button, and that button stays on screen however far the
            // strip scrolls.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // Scrollable strip of modifier and key buttons
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // When showIcon is false, the strip starts directly with the ⌘ toggle.
                    if (showIcon) {
                        Surface(
                            onClick = iconContent,
                            shape = RoundedCornerShape(8.dp),
                            color = theme.canvas,
                            border = BorderStroke(0.75.dp, theme.accent.copy(alpha = 0.35f)),
                            content = { ScreenContent(theme, 2)() },
                        )
                    }

                    // Each modifier toggle shows as on when its bit is set in modifiers: 8 for ⌘,
                    // 4 for ⌥, 2 for ⌃ and 1 for ⇧. For example, modifiers = 10 (8 + 2) lights ⌘
                    // and ⌃ only. The action is remembered keyed on onModifierToggle, so it is
                    // rebuilt only when the caller passes a different lambda.
                    ActionButton(
                        "⌘",
                        (modifiers and 8) != 0,
                        remember(onModifierToggle) { IntCallbackAction(0, onModifierToggle) },
                    )
                    ActionButton(
                        "⌥",
                        (modifiers and 4) != 0,
                        remember(onModifierToggle) { IntCallbackAction(6, onModifierToggle) },
                    )
                    ActionButton(
                        "⌃",
                        (modifiers and 2) != 0,
                        remember(onModifierToggle) { IntCallbackAction(7, onModifierToggle) },
                    )
                    ActionButton(
                        "⇧",
                        (modifiers and 1) != 0,
                        remember(onModifierToggle) { IntCallbackAction(8, onModifierToggle) },
                    )
                    // Key buttons never show as on. Esc, Tab and the four arrows all share
                    // onNavigate and differ only in the int given to their action.
                    ActionButton(
                        "Esc",
                        false,
                        remember(onNavigate) { IntCallbackAction(9, onNavigate) },
                    )
                    ActionButton(
                        "Tab",
                        false,
                        remember(onNavigate) { IntCallbackAction(10, onNavigate) },
                    )
                    // Both confirm buttons share onConfirm and are told apart only by their int.
                    ActionButton(
                        "y↩",
                        false,
                        remember(onConfirm) { IntCallbackAction(11, onConfirm) },
                    )
                    ActionButton(
                        "n↩",
                        false,
                        remember(onConfirm) { IntCallbackAction(1, onConfirm) },
                    )
                    // The only button built with SlotClickAction, which routes it to the two-int
                    // onCommandKey.
                    ActionButton(
                        "⌃C",
                        false,
                        remember(onCommandKey) { SlotClickAction(1, onCommandKey) },
                    )
                    ActionButton(
                        "←",
                        false,
                        remember(onNavigate) { IntCallbackAction(2, onNavigate) },
                    )
                    ActionButton(
                        "↓",
                        false,
                        remember(onNavigate) { IntCallbackAction(3, onNavigate) },
                    )
                    ActionButton(
                        "↑",
                        false,
                        remember(onNavigate) { IntCallbackAction(4, onNavigate) },
                    )
                    ActionButton(
                        "→",
                        false,
                        remember(onNavigate) { IntCallbackAction(5, onNavigate) },
                    )

                    // This is the last item inside the scrolling strip, so on narrow screens it
                    // may need scrolling to reach, unlike the dismiss button.
                    Surface(
                        onClick = actionContent,
                        shape = RoundedCornerShape(8.dp),
                        color = theme.border,
                        border = BorderStroke(0.75.dp, theme.outline),
                        content = { ScreenContent(theme, 1)() },
                    )
                }

                // Sits outside the scrolling strip and has no border, unlike the other surfaces.
                Surface(
                    onClick = dismissAction,
                    shape = RoundedCornerShape(8.dp),
                    color = theme.border,
                    content = { ScreenContent(theme, 3)() },
                )
            }
        }
    }
}
