/*
 * No-argument action that calls one stored Function1 with a constant picked by kind, discarding
 * the callback's result and returning Unit. Kinds 0 and 2 to 10 send an Integer, kinds 1 and 11
 * send the strings "n" and "y", and every other kind sends an empty string.
 */
package app.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IntCallbackAction implements Function0 {
    public final int kind;
    /**
     * The callback is a raw Function1, so nothing here checks that a callback built for a given
     * kind accepts an Integer rather than a String, or the reverse.
     */
    public final Function1 callback;

    public IntCallbackAction(int kind, Function1 callback) {
        super();
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The local code is reused by later cases, each assigning its own constant before
                // the call; for example kind 2 sends 123 and kind 5 sends 124.
                Integer code = 8;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 1:
                Function1 noCallback = callback;
                noCallback.invoke("n");
                return Unit.INSTANCE;
            case 2:
                code = 123;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 3:
                code = 125;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 4:
                code = 126;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 5:
                code = 124;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 6:
                code = 4;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 7:
                code = 2;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 8:
                code = 1;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 9:
                code = 53;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 10:
                code = 48;
                callback.invoke(code);
                return Unit.INSTANCE;
            case 11:
                Function1 yesCallback = callback;
                yesCallback.invoke("y");
                return Unit.INSTANCE;
            default:
                Function1 emptyCallback = callback;
                emptyCallback.invoke("");
                return Unit.INSTANCE;
        }
    }
}
