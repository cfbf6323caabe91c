/*
 * Holds the resumable state of ScrollCaptureRunner.run: the runner, values saved between steps,
 * the resume result and a step label, with outer fixed to the runner that created it.
 */
package app.scroll;

public final class ScrollCaptureContinuation extends L1.c_2 {
    public ScrollCaptureRunner savedRunner;
    public Object lastSeen;
    public int unusedIndex;
    public S0.i_2 offsetState;
    public int unusedFlag;
    public Object result;
    public int label;
    public final ScrollCaptureRunner outer;

    public ScrollCaptureContinuation(ScrollCaptureRunner $receiver,
                                     L1.c_2 $completion) {
        super($completion);
        this.outer = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Store the resume value, flag the call as resumed and re-enter the suspended step.
        this.result = $result;
        // Setting the sign bit leaves the lower label bits as they were, so a label of 2 becomes
        // Integer.MIN_VALUE + 2.
        this.label |= Integer.MIN_VALUE;
        return ScrollCaptureRunner.run(this.outer, null, null, this);
    }
}
