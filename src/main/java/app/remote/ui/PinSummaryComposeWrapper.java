/*
 * Captures a pin summary, its thumbnail, a device name, a watch-rule state, colours and two
 * actions, and replays them into PinComposablesKt.pinThumbnailCard on every invoke. The second
 * argument is unboxed and then dropped. The callee receives the stored flags with the low bit set,
 * passed through M.d_2.b0.
 */
package app.remote.ui;

import app.prineren.remote.core.protocol.CompanionPinSummary;
import app.prineren.remote.core.protocol.RemotePinThumbnail;

import ren.onekb.openuu.PrineRenWatchRuleState;
import app.ui.effects.PrineRenColors;

public final class PinSummaryComposeWrapper implements S1.e_2 {
    public final CompanionPinSummary summary;
    public final RemotePinThumbnail thumbnail;
    public final String deviceName;
    public final PrineRenWatchRuleState ruleState;
    public final PrineRenColors colors;
    public final S1.a_2 onClick;
    public final S1.a_2 onAction;
    public final int changedFlags;

    public PinSummaryComposeWrapper(
        CompanionPinSummary summary,
        RemotePinThumbnail thumbnail,
        String deviceName,
        PrineRenWatchRuleState ruleState,
        PrineRenColors colors,
        S1.a_2 onClick,
        S1.a_2 onAction,
        int changedFlags
    ) {
        this.summary = summary;
        this.thumbnail = thumbnail;
        this.deviceName = deviceName;
        this.ruleState = ruleState;
        this.colors = colors;
        this.onClick = onClick;
        this.onAction = onAction;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        int flags = M.d_2.b0(this.changedFlags | 1);
        // onClick comes before onAction, as in the constructor. Swapping them would swap which
        // action each argument position receives.
        PinComposablesKt.pinThumbnailCard(this.summary, this.thumbnail, this.deviceName, this.ruleState, this.colors, this.onClick, this.onAction, composer2, flags);
        return F1.z_2.a;
    }
}
