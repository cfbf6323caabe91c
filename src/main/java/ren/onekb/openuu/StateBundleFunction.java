/*
 * Freezes a large set of display state and callbacks so that a later two-argument call can rebuild
 * the workspace controls through recomposeWorkspaceControls. Each call supplies only an M.m_2 and
 * an int; every other value is the one captured at construction, so changed state needs a new
 * instance. The argument list is positional and mostly same-typed, so its order must stay
 * consistent with the receiving method.
 */
package ren.onekb.openuu;

import snug.SnugSpec;

import S1.c_2;

public final class StateBundleFunction implements S1.e_2 {
    public final TouchMode touchMode;
    public final c_2 onTouch;
    /**
     * Most callbacks are S1.a_2. onTouch, onClose, onSettings and onFocus are c_2, and onMeasure
     * is S1.e_2. Same-typed neighbours can be swapped at a call site with no compile error.
     */
    public final S1.a_2 onStart;
    public final StreamQualityPreset quality;
    public final VideoTelemetry telemetry;
    public final String sessionName;
    public final VideoFitMode fitMode;
    public final float scale;
    /**
     * The seven booleans (enabled, visible, locked, connected, muted, showHints, showStats) sit in
     * three runs between other types. Their position is the only thing that tells them apart.
     */
    public final boolean enabled;
    public final boolean visible;
    public final PrineRenAdaptState adaptState;
    public final SnugSpec overlay;
    public final boolean locked;
    public final boolean connected;
    public final boolean muted;
    public final String label;
    public final boolean showHints;
    public final boolean showStats;
    public final RemoteBezelMode bezelMode;
    public final S1.a_2 onBezel;
    public final c_2 onClose;
    public final S1.a_2 onRetry;
    public final S1.a_2 onDisconnect;
    public final c_2 onSettings;
    public final S1.a_2 onSwitch;
    public final S1.a_2 onPause;
    public final S1.a_2 onResume;
    public final S1.a_2 onReset;
    public final c_2 onFocus;
    public final S1.a_2 onLayout;
    public final S1.a_2 onScroll;
    public final S1.e_2 onMeasure;
    public final S1.a_2 onTap;
    public final S1.a_2 onLongPress;
    public final S1.a_2 onDrag;
    public final S1.a_2 onDrop;
    public final S1.a_2 onHover;
    public final S1.a_2 onExit;
    public final S1.a_2 onEnter;
    public final S1.a_2 onBack;
    public final int width;
    public final int height;
    public final int padding;
    public final int margin;

    /**
     * Assignments are one to one in declaration order with no checks. For the four trailing ints,
     * passing width 16 and height 9 as 9 and 16 compiles unnoticed.
     */
    public StateBundleFunction(TouchMode touchMode, c_2 onTouch, S1.a_2 onStart, StreamQualityPreset quality, VideoTelemetry telemetry, String sessionName, VideoFitMode fitMode, float scale, boolean enabled, boolean visible, PrineRenAdaptState adaptState, SnugSpec overlay, boolean locked, boolean connected, boolean muted, String label, boolean showHints, boolean showStats, RemoteBezelMode bezelMode, S1.a_2 onBezel, c_2 onClose, S1.a_2 onRetry, S1.a_2 onDisconnect, c_2 onSettings, S1.a_2 onSwitch, S1.a_2 onPause, S1.a_2 onResume, S1.a_2 onReset, c_2 onFocus, S1.a_2 onLayout, S1.a_2 onScroll, S1.e_2 onMeasure, S1.a_2 onTap, S1.a_2 onLongPress, S1.a_2 onDrag, S1.a_2 onDrop, S1.a_2 onHover, S1.a_2 onExit, S1.a_2 onEnter, S1.a_2 onBack, int width, int height, int padding, int margin) {
        this.touchMode = touchMode;
        this.onTouch = onTouch;
        this.onStart = onStart;
        this.quality = quality;
        this.telemetry = telemetry;
        this.sessionName = sessionName;
        this.fitMode = fitMode;
        this.scale = scale;
        this.enabled = enabled;
        this.visible = visible;
        this.adaptState = adaptState;
        this.overlay = overlay;
        this.locked = locked;
        this.connected = connected;
        this.muted = muted;
        this.label = label;
        this.showHints = showHints;
        this.showStats = showStats;
        this.bezelMode = bezelMode;
        this.onBezel = onBezel;
        this.onClose = onClose;
        this.onRetry = onRetry;
        this.onDisconnect = onDisconnect;
        this.onSettings = onSettings;
        this.onSwitch = onSwitch;
        this.onPause = onPause;
        this.onResume = onResume;
        this.onReset = onReset;
        this.onFocus = onFocus;
        this.onLayout = onLayout;
        this.onScroll = onScroll;
        this.onMeasure = onMeasure;
        this.onTap = onTap;
        this.onLongPress = onLongPress;
        this.onDrag = onDrag;
        this.onDrop = onDrop;
        this.onHover = onHover;
        this.onExit = onExit;
        this.onEnter = onEnter;
        this.onBack = onBack;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.margin = margin;
    }

    /**
     * The 44 captured values plus composer and the int make 46 arguments. Obj must be an M.m_2 and
     * obj2 an Integer, or the casts throw before the handler runs.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        M.m_2 composer = (M.m_2) obj;
        int intValue = (Integer) obj2;
        // Padding and margin go through locals but keep the field values unchanged.
        int padding = this.padding;
        int margin = this.margin;
        return RemoteWorkspaceViewKt.recomposeWorkspaceControls(this.touchMode, this.onTouch, this.onStart,
                this.quality, this.telemetry, this.sessionName, this.fitMode, this.scale,
                this.enabled, this.visible, this.adaptState, this.overlay, this.locked,
                this.connected, this.muted, this.label, this.showHints, this.showStats,
                this.bezelMode, this.onBezel, this.onClose, this.onRetry, this.onDisconnect,
                this.onSettings, this.onSwitch, this.onPause, this.onResume,
                this.onReset, this.onFocus, this.onLayout, this.onScroll, this.onMeasure, this.onTap,
                this.onLongPress, this.onDrag, this.onDrop, this.onHover, this.onExit, this.onEnter,
                this.onBack, this.width, this.height, padding, margin, composer, intValue);
    }
}
