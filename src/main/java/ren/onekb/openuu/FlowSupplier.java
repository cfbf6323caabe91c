/*
 * Captures a source S1.a_2 and eight M.f0_2 states and, when invoked, passes all nine to
 * onViewportAction in declaration order. There is no kind field, so every instance runs the same
 * handler; instances differ only in the references they capture.
 */
package ren.onekb.openuu;

public final class FlowSupplier implements S1.a_2 {
    public final S1.a_2 source;
    public final M.f0_2 first;
    public final M.f0_2 second;
    public final M.f0_2 third;
    public final M.f0_2 fourth;
    public final M.f0_2 fifth;
    public final M.f0_2 sixth;
    public final M.f0_2 seventh;
    public final M.f0_2 eighth;

    /**
     * The eight states share one type, so their order here must match the parameters of
     * onViewportAction; a swap compiles without complaint.
     */
    public FlowSupplier(S1.a_2 source, M.f0_2 first, M.f0_2 second, M.f0_2 third, M.f0_2 fourth, M.f0_2 fifth, M.f0_2 sixth, M.f0_2 seventh, M.f0_2 eighth) {
        this.source = source;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
    }

    @Override
    public final Object invoke() {
        M.f0_2 mutableState = this.fifth;
        M.f0_2 mutableState2 = this.sixth;
        return RemoteWorkspaceViewKt.onViewportAction(this.source, this.first, this.second, this.third, this.fourth, mutableState, mutableState2, this.seventh, this.eighth);
    }
}
