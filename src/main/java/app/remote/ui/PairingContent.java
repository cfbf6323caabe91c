/*
 * Holds the twenty-six arguments of a device-section render call plus three change-flag words, and
 * replays them when invoked with a composer and an integer. invoke reads none of the integer's
 * value. It passes each stored flag word through M.d_2.b0, with the first word's low bit set. It
 * then hands everything, in constructor order, to LobbyComposables.renderDeviceSection. Every
 * field is final and set only in the constructor, so each invocation repeats the same call with
 * the same callbacks and values.
 */
package app.remote.ui;

import ren.onekb.openuu.ConnectionMode;
import ren.onekb.openuu.DeviceBookEntry;

import app.ui.effects.PrineRenColors;
import app.ui.effects.Palette;

/**
 * Any holder of this object as an S1.e_2 triggers the render call by invoking it with a composer
 * and an Integer.
 */
public final class PairingContent implements S1.e_2 {
    public final PrineRenColors colors;
    public final Palette palette;
    public final I.O1_2 materialState;
    public final DeviceBookEntry entry;
    public final boolean navigator;
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final ConnectionMode mode;
    public final String address;
    public final String code;
    public final String label;
    public final boolean busy;
    public final S1.c_2 onAddressChange;
    public final S1.c_2 onCodeChange;
    public final S1.c_2 onLabelChange;
    public final S1.c_2 onModeChange;
    public final S1.a_2 onConnect;
    public final S1.a_2 onCancel;
    public final S1.c_2 onSelect;
    public final S1.e_2 header;
    public final S1.e_2 footer;
    public final S1.c_2 onDismiss;
    public final S1.a_2 onRetry;
    public final S1.a_2 onOpen;
    public final S1.a_2 onBack;
    /**
     * The three flag words travel unchanged from the constructor to invoke; only changedFlags gets
     * its low bit forced there, while changedFlags1 and changedFlags2 reach M.d_2.b0 as stored.
     */
    public final int changedFlags;
    public final int changedFlags1;
    public final int changedFlags2;

    public PairingContent(
            PrineRenColors colors,
            Palette palette,
            I.O1_2 materialState,
            DeviceBookEntry entry,
            boolean navigator,
            boolean enabled,
            String title,
            String subtitle,
            ConnectionMode mode,
            String address,
            String code,
            String label,
            boolean busy,
            S1.c_2 onAddressChange,
            S1.c_2 onCodeChange,
            S1.c_2 onLabelChange,
            S1.c_2 onModeChange,
            S1.a_2 onConnect,
            S1.a_2 onCancel,
            S1.c_2 onSelect,
            S1.e_2 header,
            S1.e_2 footer,
            S1.c_2 onDismiss,
            S1.a_2 onRetry,
            S1.a_2 onOpen,
            S1.a_2 onBack,
            int changedFlags,
            int changedFlags1,
            int changedFlags2) {
        this.colors = colors;
        this.palette = palette;
        this.materialState = materialState;
        this.entry = entry;
        this.navigator = navigator;
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.mode = mode;
        this.address = address;
        this.code = code;
        this.label = label;
        this.busy = busy;
        this.onAddressChange = onAddressChange;
        this.onCodeChange = onCodeChange;
        this.onLabelChange = onLabelChange;
        this.onModeChange = onModeChange;
        this.onConnect = onConnect;
        this.onCancel = onCancel;
        this.onSelect = onSelect;
        this.header = header;
        this.footer = footer;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
        this.onOpen = onOpen;
        this.onBack = onBack;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // The first argument must be an M.m_2, or the cast throws ClassCastException before
        // anything renders.
        M.m_2 composer = (M.m_2) p0;
        ((Integer) p1).intValue();
        // The second argument is only cast to Integer and unboxed and its value is discarded, so a
        // null or non-Integer second argument throws instead of being ignored.
        int flagsA;
        int flagsB;
        int flagsC;
        // Example: a stored changedFlags of 6 becomes 7 before M.d_2.b0, while an odd value such
        // as 7 is unchanged by the OR.
        flagsA = M.d_2.b0(this.changedFlags | 1);
        flagsB = M.d_2.b0(this.changedFlags1);
        flagsC = M.d_2.b0(this.changedFlags2);
        // Argument order must match renderDeviceSection exactly. Neighbours share types (Strings,
        // S1.c_2 and S1.a_2 callbacks, three ints), so swapping two of them still compiles but
        // routes a value or callback to the wrong slot.
        LobbyComposablesKt.ConnectSheetContent(
                this.colors,
                this.palette,
                (androidx.compose.material3.TextFieldColors) (Object) this.materialState,
                this.entry,
                this.navigator,
                this.enabled,
                this.title,
                this.subtitle,
                this.mode,
                this.address,
                this.code,
                this.label,
                this.busy,
                this.onAddressChange,
                this.onCodeChange,
                this.onLabelChange,
                this.onModeChange,
                this.onConnect,
                this.onCancel,
                this.onSelect,
                this.header,
                this.footer,
                this.onDismiss,
                this.onRetry,
                this.onOpen,
                this.onBack,
                composer,
                flagsA,
                flagsB,
                flagsC);
        // The render call returns nothing that is inspected; invoke always returns F1.z_2.a.
        return F1.z_2.a;
    }
}
