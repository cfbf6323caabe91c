/*
 * Captures a view model, settings, callbacks and layout values so that a two-argument call can
 * rerun recomposeWorkspaceContent with them. Only the composer and an int arrive per call;
 * everything else is fixed at construction, so new values need a new instance. The 34 captured
 * values plus those two make 36 positional arguments, whose order must match the receiving method.
 */
package ren.onekb.openuu;

import S1.c_2;

import java.util.List;
import java.util.Set;

public final class ParameterBundleFunction implements S1.e_2 {
    public final OpenUUViewModel model;
    public final int count;
    public final List items;
    public final Set keys;
    public final TouchMode touchMode;
    public final VideoFitMode fitMode;
    public final ChatPanes chatPanes;
    public final PrineRenSplitFocus prineRenSplitFocus;
    public final float scale;
    public final long timestamp;
    public final ZoomSingleFingerMode zoomMode;
    public final boolean muted;
    /**
     * onEvent and combiner share the S1.e_2 type; they must stay in the 13th and 27th positions
     * and not be confused.
     */
    public final S1.e_2 onEvent;
    public final long duration;
    public final String label;
    public final VideoTelemetry telemetry;
    public final String host;
    public final boolean autoStart;
    public final String token;
    public final c_2 onChange;
    public final float offsetX;
    public final float offsetY;
    public final c_2 onSelect;
    public final S1.a_2 provider;
    public final c_2 onUpdate;
    public final c_2 onDismiss;
    public final S1.e_2 combiner;
    public final String title;
    public final c_2 onAction;
    public final float ratio;
    public final int width;
    public final int height;
    public final int padding;
    public final int margin;

    /**
     * Fields are assigned one to one from the parameters. Many neighbours share a type, such as
     * the floats scale, offsetX and offsetY, the two longs, the four trailing ints and several c_2
     * callbacks, so a swapped argument at a call site compiles with no error.
     */
    public ParameterBundleFunction(OpenUUViewModel model, int count, List items, Set keys, TouchMode touchMode, VideoFitMode fitMode, ChatPanes chatPanes, PrineRenSplitFocus prineRenSplitFocus, float scale, long timestamp, ZoomSingleFingerMode zoomMode, boolean muted, S1.e_2 onEvent, long duration, String label, VideoTelemetry telemetry, String host, boolean autoStart, String token, c_2 onChange, float offsetX, float offsetY, c_2 onSelect, S1.a_2 provider, c_2 onUpdate, c_2 onDismiss, S1.e_2 combiner, String title, c_2 onAction, float ratio, int width, int height, int padding, int margin) {
        this.model = model;
        this.count = count;
        this.items = items;
        this.keys = keys;
        this.touchMode = touchMode;
        this.fitMode = fitMode;
        this.chatPanes = chatPanes;
        this.prineRenSplitFocus = prineRenSplitFocus;
        this.scale = scale;
        this.timestamp = timestamp;
        this.zoomMode = zoomMode;
        this.muted = muted;
        this.onEvent = onEvent;
        this.duration = duration;
        this.label = label;
        this.telemetry = telemetry;
        this.host = host;
        this.autoStart = autoStart;
        this.token = token;
        this.onChange = onChange;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.onSelect = onSelect;
        this.provider = provider;
        this.onUpdate = onUpdate;
        this.onDismiss = onDismiss;
        this.combiner = combiner;
        this.title = title;
        this.onAction = onAction;
        this.ratio = ratio;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.margin = margin;
    }

    /**
     * Obj must be an M.m_2 and obj2 an Integer, or the casts throw. The int is appended after
     * margin as the final argument.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        M.m_2 composer = (M.m_2) obj;
        int intValue = (Integer) obj2;
        // Padding and margin are copied to locals first but are passed with the same values as the
        // fields.
        int padding = this.padding;
        int margin = this.margin;
        return RemoteWorkspaceViewKt.recomposeWorkspaceContent(this.model, this.count, this.items, this.keys, this.touchMode, this.fitMode, this.chatPanes, this.prineRenSplitFocus, this.scale, this.timestamp, this.zoomMode, this.muted, this.onEvent, this.duration, this.label, this.telemetry, this.host, this.autoStart, this.token, this.onChange, this.offsetX, this.offsetY, this.onSelect, this.provider, this.onUpdate, this.onDismiss, this.combiner, this.title, this.onAction, this.ratio, this.width, this.height, padding, margin, composer, intValue);
    }
}
