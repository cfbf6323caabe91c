/*
 * Keeps the state of a suspended OffsetOwner.apply call: the owner, the resume result and a step
 * label, with outer fixed to the owner that created it.
 */
package app.scroll;

public final class OffsetContinuation extends L1.c_2 {
    public OffsetOwner offsetOwner;
    public Object result;
    public int label;
    public final OffsetOwner outer;

    public OffsetContinuation(OffsetOwner $receiver,
                              L1.c_2 $completion) {
        super($completion);
        this.outer = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Store the resume value, flag the call as resumed and re-enter the suspended step.
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        // Re-entry always passes 0 as the float argument, together with this object.
        return this.outer.apply(0.f, this);
    }
}
