/*
 * No-argument action whose behaviour depends on kind: kinds 0 to 3 call
 * PinCarouselContent.resetState, kind 4 counts rapid taps, and any other kind overwrites the three
 * states. The M.f0_2 fields are shared states, so instances built over the same states see each
 * other's changes.
 */
package app.ui.screens;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ren.onekb.openuu.NetworkOperationsSettings;

public final class TapCounterAction implements Function0 {
    public final int kind;
    public final M.f0_2 lastTapTime;
    public final M.f0_2 tapCount;
    public final M.f0_2 doubleTapFlag;

    public TapCounterAction(M.f0_2 lastTapTime, M.f0_2 tapCount, M.f0_2 doubleTapFlag, int kind) {
        super();
        this.kind = kind;
        this.lastTapTime = lastTapTime;
        this.tapCount = tapCount;
        this.doubleTapFlag = doubleTapFlag;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                PinCarouselContent.resetState(lastTapTime, tapCount, doubleTapFlag);
                return Unit.INSTANCE;
            case 1:
                PinCarouselContent.resetState(lastTapTime, tapCount, doubleTapFlag);
                return Unit.INSTANCE;
            case 2:
                PinCarouselContent.resetState(lastTapTime, tapCount, doubleTapFlag);
                return Unit.INSTANCE;
            case 3:
                PinCarouselContent.resetState(lastTapTime, tapCount, doubleTapFlag);
                return Unit.INSTANCE;
            case 4:
                // Counts taps less than 2 s apart; the tenth one sets the flag.
                long now = SystemClock.elapsedRealtime();
                M.f0_2 lastTap = lastTapTime;
                // Assumes lastTapTime holds a Number; a gap of 2000 ms or more resets the count
                // before this tap is added, so that tap counts as 1.
                long sinceLast = now - ((Number) lastTap.getValue()).longValue();
                M.f0_2 count = tapCount;
                if (sinceLast >= 2000L) {
                    count.setValue(0);
                }
                lastTap.setValue(now);
                count.setValue(((Number) count.getValue()).intValue() + 1);
                // Ten taps 500 ms apart end with count back at 0 and the flag set to true; a 2 s
                // pause restarts the count.
                if (((Number) count.getValue()).intValue() == 10) {
                    count.setValue(0);
                    M.f0_2 flag = doubleTapFlag;
                    flag.setValue(Boolean.TRUE);
                }

                return Unit.INSTANCE;
            default:
                // This branch stores other types in the same states: lastTapTime gets the default
                // NetworkOperationsSettings and the other two become null.
                NetworkOperationsSettings settings = NetworkOperationsSettings.Companion.defaults();
                M.f0_2 state = lastTapTime;
                state.setValue(settings);
                tapCount.setValue(null);
                doubleTapFlag.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
