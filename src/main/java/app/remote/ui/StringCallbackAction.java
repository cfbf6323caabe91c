/*
 * Calls the captured callback with the captured string when invoked.
 */
package app.remote.ui;

public final class StringCallbackAction implements S1.a_2 {
    public final S1.c_2 callback;
    public final String argument;
    public final int kind;

    public StringCallbackAction(int kind, String argument,
                                S1.c_2 callback) {
        this.kind = kind;
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Kind 0, kind 1 and any other kind all pass the same argument to the same callback, so
        // the kind does not change the call.
        switch (kind) {
            case 0:
            default:
                Object arg = this.argument;
                this.callback.invoke(arg);
                return F1.z_2.a;
            case 1:
                Object arg2 = this.argument;
                this.callback.invoke(arg2);
                return F1.z_2.a;
        }
    }
}
