/*
 * Action that passes a string to one of the stored callbacks, depending on kind and flag.
 */
package app.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringCallbackAction implements Function0 {
    public final int kind;
    public final boolean flag;
    public final Function1 callback;
    public final Object value;

    public StringCallbackAction(boolean flag, Function1 callback, Object value, int kind) {
        super();
        this.kind = kind;
        this.flag = flag;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Kind 0 sends value, which must be a String, to callback only while flag is
                // false; with flag true nothing happens.
                if (!flag) {
                    callback.invoke((String) value);
                }

                return Unit.INSTANCE;
            default:
                // For other kinds value holds a second Function1, and flag picks which of the two
                // receives the empty string.
                if (flag) {
                    Function1 first = callback;
                    first.invoke("");
                } else {
                    Function1 second = (Function1) value;
                    second.invoke("");
                }

                return Unit.INSTANCE;
        }
    }
}
