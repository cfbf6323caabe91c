/*
 * Deferred call that re-renders ComposerBar with twelve captured values when invoked with a
 * Composer. The constructor stores every slot, callback, label, style and modifier, and invoke
 * forwards them in the same order, then appends the composer and two flag words.
 */
package app.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.pinwatch.ui.PinWatchUiKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PinItemLambda implements Function2 {
    public final boolean enabled;
    public final int style;
    public final String label;
    public final boolean selected;
    public final Function0 onClick;
    public final Function1 icon;
    public final Function1 trailing;
    public final Function2 content;
    public final Function1 badge;
    public final Function0 onLongClick;
    public final Function0 onDismiss;
    public final Modifier modifier;
    /**
     * changed and changed1 are the two flag words recorded when this lambda was created.
     */
    public final int changed;
    public final int changed1;

    public PinItemLambda(boolean enabled, int style, String label, boolean selected, Function0 onClick, Function1 icon, Function1 trailing, Function2 content, Function1 badge, Function0 onLongClick, Function0 onDismiss, Modifier modifier, int changed, int changed1) {
        super();
        this.enabled = enabled;
        this.style = style;
        this.label = label;
        this.selected = selected;
        this.onClick = onClick;
        this.icon = icon;
        this.trailing = trailing;
        this.content = content;
        this.badge = badge;
        this.onLongClick = onLongClick;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // Only the first flag word gets its lowest bit set; changed1 goes through M.d_2.b0 as it
        // is, and the changedArg passed at invocation is ignored.
        int flags = M.d_2.b0(changed | 1);
        int flags1 = M.d_2.b0(changed1);
        // Locals follow ComposerBar's parameter order; keep it matching, since swapping the
        // Function1 slots (icon, trailing, badge) or the Function0 slots would still compile.
        boolean isEnabled = enabled;
        int itemStyle = style;
        String text = label;
        boolean isSelected = selected;
        Function0 click = onClick;
        Function1 iconSlot = icon;
        Function1 trailingSlot = trailing;
        Function2 contentSlot = content;
        Function1 badgeSlot = badge;
        Function0 longClick = onLongClick;
        Function0 dismiss = onDismiss;
        Modifier itemModifier = modifier;
        PinWatchUiKt.ComposerBar(isEnabled, itemStyle, text, isSelected, click, iconSlot, trailingSlot, contentSlot, badgeSlot, longClick, dismiss, itemModifier, composer, flags, flags1);
        return Unit.INSTANCE;
    }
}
