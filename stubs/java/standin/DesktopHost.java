/*
 * Stand-in for the desktop host and the link behind the native library openuu_jni (discovery,
 * pairing, the connection, video, input, clipboard, files, diagnostics, update checks, listen
 * sessions, the studio), which can't be had. stubs/native/openuu_jni.c hands every native call to
 * call(); one host, described by standin/desktop-host.json, answers from the call's arguments and
 * that description, through the runtime's NativeCallbackListener on the host's own thread (or
 * holds the answers back until released, as a slow link would). No network.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import ren.onekb.openuu.NativeCallbackListener;

public final class DesktopHost {
    /** Every call the host received, as "name [args]", in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private static final String FULL_DESKTOP = "__openuu_full_desktop__";
    private static final int FULL_DESKTOP_WINDOW = 0x7FFFFF00;
    private static DesktopHost current;
    private static long lastHandle;
    private static File configDir;
    /** The answers the host holds back (a slow link or a busy host) until released; null while it answers at once. */
    private static List<Runnable> held;

    static {
        // The phone's keystore is a stand-in too, and goes in with the native library's.
        AndroidKeyStore.install();
    }

    private final long handle;
    private final String phoneName;
    private final NativeCallbackListener listener;
    private final JSONObject host = description();
    private final JSONObject link = host.getJSONObject("link");
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "desktop-host");
        t.setDaemon(true);
        return t;
    });
    private JSONArray trusted = new JSONArray();
    private boolean connected;
    private String linkMode;
    private boolean discovering;
    private int failedPins;
    private int codec;
    private int nextId = 5000;
    private volatile int diagRun;
    private JSONObject adapt;
    private final JSONArray studioKeys = new JSONArray();
    private final JSONObject studioRuns = new JSONObject();

    private DesktopHost(long handle, String phoneName, NativeCallbackListener listener) throws Exception {
        this.handle = handle;
        this.phoneName = phoneName;
        this.listener = listener;
        File saved = trustedFile();
        if (saved != null && saved.exists()) trusted = new JSONArray(Files.readString(saved.toPath()));
    }

    public static synchronized Object call(String fn, Object[] a) throws Exception {
        received.add(fn + " " + Arrays.toString(a));
        switch (fn) {
            case "nativeCreateRuntime":
                if (current != null) current.thread.shutdownNow();
                current = new DesktopHost(++lastHandle, (String) a[0], (NativeCallbackListener) a[1]);
                return current.handle;
            case "nativeSetAppDirs":
                configDir = new File((String) a[0]);
                return configDir.mkdirs() || configDir.isDirectory() ? 0 : -1;
            case "nativeInitAndroidContext":
                return 0;
            case "nativeGetManagedWanConfigJson": {
                JSONObject link = description().getJSONObject("link");
                return new JSONObject().put("coord_url", link.optString("coord_url")).put("relay_url", link.optString("relay_url")).toString();
            }
            case "nativeGetTailscaleAddresses":
                return description().getJSONObject("link").optJSONArray("phone_tailscale_addresses").toString();
            case "nativeCheckNetworkEndpoints": {
                JSONObject o = new JSONObject((String) a[0]), link = description().getJSONObject("link");
                String coord = o.optString("coord_url"), relay = o.optString("relay_url");
                if (!endpointsValid(o)) return -3;
                return (coord.equals(link.optString("coord_url")) ? 1 : 0) | (relay.equals(link.optString("relay_url")) ? 2 : 0);
            }
            case "nativeSetNetworkOverrideJson": {
                JSONObject o = new JSONObject((String) a[1]);
                if (!endpointsValid(o)) return -3;
                new File((String) a[0]).mkdirs();
                Files.writeString(new File((String) a[0], "network_override.json").toPath(), o.toString());
                return 0;
            }
            case "nativeGetNetworkOverrideJson": {
                File f = new File((String) a[0], "network_override.json");
                return f.exists() ? Files.readString(f.toPath()) : "{}";
            }
            case "nativeCheckAppUpdateJson":
                return checkUpdate(new JSONObject((String) a[0]));
            default:
                // The rest take the runtime handle first; a stale or zero handle gets null (-1).
                return current != null && a[0].equals(current.handle) ? current.on(fn, a) : null;
        }
    }

    private Object on(String fn, Object[] a) throws Exception {
        switch (fn) {
            case "nativeDestroyRuntime":
                thread.shutdownNow();
                current = null;
                if (held != null) held.clear();
                return null;
            case "nativeStartDiscovery":
                discovering = true;
                return 0;
            case "nativeStopDiscovery":
                discovering = false;
                return null;
            case "nativeListPeersJson": {
                JSONObject lan = host.getJSONObject("lan");
                JSONObject peer = new JSONObject().put("device_id", host.getString("device_id")).put("device_name", host.getString("name"))
                    .put("os", host.getString("os")).put("addresses", lan.getJSONArray("addresses")).put("port", lan.getInt("port"))
                    .put("protocol_version", lan.getInt("protocol_version")).put("device_code", host.getString("device_code"))
                    .put("endpoint_id", host.getString("endpoint_id"));
                return (discovering ? new JSONArray().put(peer) : new JSONArray()).toString();
            }
            case "nativeSetWanConfigJson":
            case "nativeNotifyNetworkChange":
                return 0;
            case "nativeConnectInMode":
                return connect((String) a[1], (String) a[3], new JSONObject((String) a[4]));
            case "nativeDisconnect":
                // The link closed at the app's request is reported during the call, on the caller's thread, so a
                // connection begun right after (switching computers) doesn't take it for its own failure.
                if (connected) listener.onStatus("disconnected");
                // The answers held back go with the link.
                if (held != null) held.clear();
                connected = false;
                adapt = null;
                return null;
            case "nativeProbeDevicesOnline":
                probe(new JSONArray((String) a[1]));
                return 0;
            case "nativeGetIdentityJson":
                return new JSONObject().put("device_id", "android-" + UUID.nameUUIDFromBytes(phoneName.getBytes(StandardCharsets.UTF_8)))
                    .put("device_name", phoneName).put("last_connected_peer", connected ? host.getString("device_id") : "")
                    .put("trusted_peers", trusted).toString();
            case "nativeRemoveTrustedPeer":
                for (int i = trusted.length() - 1; i >= 0; i--) {
                    if (trusted.getJSONObject(i).getString("device_id").equals(a[1])) trusted.remove(i);
                }
                saveTrusted();
                return 0;
            case "nativeDiagnoseActiveSession":
                return connected ? diagnose(null, true, linkMode) : -1;
            case "nativeDiagnoseTargetInMode":
                return diagnose(refusal((String) a[1], (String) a[3], new JSONObject((String) a[4])), false, mode(new JSONObject((String) a[4])));
            case "nativeCancelDiagnosis":
                diagRun++;
                return null;
            default:
        }
        if (!connected) return -1;
        switch (fn) {
            case "nativeRequestAppList":
            case "nativeRequestAppListEx": {
                JSONArray apps = new JSONArray();
                for (JSONObject app : objects(host.getJSONArray("apps"))) {
                    JSONObject copy = new JSONObject(app.toString()).put("windows", new JSONArray());
                    for (JSONObject w : objects(app.getJSONArray("windows"))) {
                        if (w.optInt("parent_window_id") == 0) copy.getJSONArray("windows").put(w);
                    }
                    apps.put(copy.put("window_count", copy.getJSONArray("windows").length()));
                }
                control(new JSONObject().put("type", "list_apps_resp").put("apps", apps));
                return 0;
            }
            case "nativeStartRemoteSession":
                return startSession((String) a[1], (Integer) a[2], null, false);
            case "nativeStopRemoteSession":
                adapt = null;
                return 0;
            case "nativeSendAppAction":
                return appAction((Integer) a[1], (String) a[2], (Integer) a[4]);
            case "nativeSendResizeWindow": {
                JSONObject w = window((Integer) a[1]);
                if (w == null) return -1;
                w.put("width", Math.round((Float) a[2])).put("height", Math.round((Float) a[3]));
                topology();
                return 0;
            }
            case "nativeRequestKeyframe":
                frames((Integer) a[1], 1);
                return 0;
            case "nativeSendClipboardText":
                // The text only replaces the description's clipboard value; no desktop clipboard
                // changes, as it would on a real host.
                host.put("clipboard", a[2]);
                return 0;
            case "nativeSendStreamQuality":
                codec = (Boolean) a[5] && !(Boolean) a[6] ? 1 : 0;
                return 0;
            case "nativeSendFileBlob": {
                // The file is neither read nor sent: only its being a file and its length reach
                // the drop message, where a real transfer carries the bytes.
                File f = new File((String) a[6]);
                if (!f.isFile()) return -1;
                control(new JSONObject().put("type", "file_drop").put("window_id", a[1]).put("x", a[2]).put("y", a[3])
                    .put("blob_id", a[4]).put("local_path", "Downloads/" + a[5]).put("total_bytes", f.length()));
                return 0;
            }
            case "nativeSendPrineRenExt":
                return ext((String) a[1], new JSONObject((String) a[2]));
            // Nothing on the desktop moves or is typed, as a real host would do with this input;
            // the call only returns 0.
            default:
                // Mouse, scroll, key, text, audio and viewport input: kept in received.
                return 0;
        }
    }

    private int connect(String target, String pin, JSONObject options) throws Exception {
        String refusal = refusal(target, pin, options);
        if (refusal != null) {
            post(() -> listener.onStatus("connect failed: " + refusal));
            return 0;
        }
        connected = true;
        JSONObject peer = new JSONObject().put("device_id", host.getString("device_id")).put("device_name", host.getString("name"))
            .put("cert_fingerprint", host.getString("cert_fingerprint")).put("endpoint_id", host.getString("endpoint_id"))
            .put("device_code", host.getString("device_code")).put("last_connected_ms", System.currentTimeMillis())
            .put("last_tailscale_ip", host.optString("tailscale_address"));
        for (int i = trusted.length() - 1; i >= 0; i--) {
            if (trusted.getJSONObject(i).getString("device_id").equals(peer.getString("device_id"))) trusted.remove(i);
        }
        trusted.put(peer);
        saveTrusted();
        linkMode = mode(options);
        String address = linkMode.equals("tailscale") ? target : link.getString("remote_addr");
        String line = "connected to host:" + host.getString("name") + " (" + linkMode + " " + address + ")";
        post(() -> listener.onStatus(line));
        control(new JSONObject().put("type", "link_quality").put("link_mode", linkMode).put("rtt_ms", link.getInt("rtt_avg_ms"))
            .put("remote_addr", address));
        send("license_state", new JSONObject().put("kind", "TRIAL").put("until_ms", trialUntil()));
        host.getJSONObject("studio").put("nonce", UUID.randomUUID().toString());
        for (JSONObject n : objects(host.getJSONArray("notifications"))) {
            control(new JSONObject(n.toString()).put("type", "notification").put("timestamp_ms", System.currentTimeMillis()));
        }
        String clip = host.optString("clipboard");
        if (!clip.isEmpty()) {
            control(new JSONObject().put("type", "clipboard_sync").put("content_hash", sha256(clip)).put("clip_kind", 1)
                .put("text", clip).put("mime_type", "text/plain").put("image_b64", ""));
        }
        return 0;
    }

    /** Null when this host accepts the target and PIN, else the detail of the failure line. */
    private String refusal(String target, String pin, JSONObject options) throws Exception {
        if ("tailscale".equals(options.optString("mode"))) {
            if (link.getJSONArray("phone_tailscale_addresses").length() == 0) return "tailscale unavailable";
            if (!target.equals(host.optString("tailscale_address"))) return "peer not found";
        } else if (!names(target, options)) {
            return "peer not found";
        }
        if (failedPins >= host.getInt("max_pin_attempts")) return "too many attempts";
        if (!pin.equals(host.getString("pin"))) {
            failedPins++;
            return "invalid pin";
        }
        failedPins = 0;
        Long until = trialUntil();
        if (until == null) return "license_unavailable";
        return System.currentTimeMillis() >= until ? "remote_expired" : null;
    }

    private boolean names(String target, JSONObject options) throws Exception {
        String code = host.getString("device_code"), id = host.getString("device_id");
        return target.replaceAll("\\D", "").equals(code) || target.equals(id)
            || contains(host.getJSONObject("lan").getJSONArray("addresses"), target)
            || code.equals(options.optString("device_code")) || id.equals(options.optString("peer_hint"));
    }

    private Long trialUntil() throws Exception {
        String day = host.optString("trial_until");
        return day.isEmpty() ? null : LocalDate.parse(day).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private void probe(JSONArray entries) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject e : objects(entries)) {
            String target = e.optString("target");
            boolean tailscale = "tailscale".equals(e.optString("mode"));
            boolean online = tailscale
                ? link.getJSONArray("phone_tailscale_addresses").length() > 0 && target.equals(host.optString("tailscale_address"))
                : names(target, e);
            String via = !online ? "offline" : tailscale ? "tailscale" : "lan".equals(link.getString("link_mode")) ? "lan" : "wan";
            results.put(new JSONObject().put("id", e.optString("id")).put("online", online).put("via", via)
                .put("remote_name", online ? host.getString("name") : ""));
        }
        post(() -> listener.onProbeResult(results.toString()));
    }

    private String mode(JSONObject options) throws Exception {
        return "tailscale".equals(options.optString("mode")) ? "tailscale" : link.getString("link_mode");
    }

    private int diagnose(String error, boolean live, String mode) throws Exception {
        int run = ++diagRun;
        JSONObject result = (error != null ? new JSONObject() : new JSONObject(link.toString()).put("host_name", host.getString("name"))
            .put("host_os", host.getString("os")).put("host_active_streams", adapt == null ? 0 : 1))
            .put("ok", error == null).put("error", error == null ? "" : error).put("is_live_session", live).put("link_mode", mode);
        List<String> steps = List.of("path", "handshake", "latency", "bandwidth", "summary").subList(0, error == null ? 5 : 2);
        for (int i = 0; i <= steps.size(); i++) {
            String step = i < steps.size() ? steps.get(i) : null;
            thread.schedule(() -> post(() -> {
                if (run != diagRun) return;
                if (step != null) listener.onDiagProgress(step);
                else listener.onDiagResult(result.toString());
            }), 150L * i, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private int ext(String kind, JSONObject p) throws Exception {
        String pinId = p.optString("pinId");
        JSONObject pin = find(host.getJSONArray("pins"), "id", pinId);
        if (kind.startsWith("listen_")) return listen(kind, pinId, p);
        switch (kind) {
            case "mobile_focus_window": {
                int windowId = (int) p.optLong("windowId");
                send("capture_state", new JSONObject().put("windowId", windowId & 0xFFFFFFFFL).put("state", "streaming"));
                frames(windowId, host.getInt("video_frames"));
                break;
            }
            case "start_watch_pin_remote":
                return pin == null ? -1 : startSession(pin.getString("bundleID"), pin.optInt("windowId"), pinId, p.optBoolean("useVirtualDisplay"));
            case "watch_list_candidates": {
                JSONArray windows = new JSONArray();
                for (JSONObject app : objects(host.getJSONArray("apps"))) {
                    for (JSONObject w : objects(app.getJSONArray("windows"))) {
                        if (w.optInt("parent_window_id") != 0) continue;
                        windows.put(new JSONObject().put("windowId", w.getLong("window_id")).put("bundleId", app.getString("bundle_id"))
                            .put("appName", app.getString("name")).put("title", w.optString("title"))
                            .put("alreadyPinned", find(host.getJSONArray("pins"), "windowId", w.get("window_id")) != null));
                    }
                }
                send("watch_candidates", new JSONObject().put("windows", windows));
                break;
            }
            case "watch_pin_window": {
                JSONObject w = window((int) p.optLong("windowId"));
                if (w == null) return -1;
                send("watch_pin_created", new JSONObject().put("pinId", pinFor(w)));
                break;
            }
            case "workspace_studio":
                return studio(p);
            case "watch_close_pin":
                host.getJSONArray("pins").remove(indexOf(host.getJSONArray("pins"), pin));
                snapshot();
                break;
            case "watch_toggle":
                if (pin == null) return -1;
                pin.put("isWatching", p.optBoolean("enabled", !pin.optBoolean("isWatching")));
                snapshot();
                break;
            case "watch_update_rule": {
                JSONObject rule = rule(pinId);
                for (String key : keys(p)) if (!key.equals("pinId")) rule.put(key, p.get(key));
                snapshot();
                break;
            }
            case "watch_ai_analyze_once":
                pushAlert(pinId);
                break;
            case "workspace_read":
            case "workspace_read_items": {
                JSONArray ids = p.optJSONArray("entryIds");
                for (JSONObject item : objects(rule(pinId).getJSONArray("timelineItems"))) {
                    if (ids == null || contains(ids, item.getString("id"))) item.put("unread", false);
                }
                snapshot();
                break;
            }
            case "watch_request_snapshot":
            case "workspace_read_item":
                snapshot();
                break;
            case "keep_awake_toggle":
                host.put("keepAwakeActive", p.optBoolean("enabled"));
                snapshot();
                break;
            case "privacy_toggle":
                send("privacy_state", new JSONObject().put("privacyEnabled", p.optBoolean("enabled"))
                    .put("lockOnExit", p.optBoolean("lockOnExit")).put("message", ""));
                break;
            case "workspace_previews":
                for (JSONObject t : objects(p.getJSONArray("previewTargets"))) {
                    if (window((int) t.getLong("windowId")) == null) continue;
                    send("workspace_preview", new JSONObject().put("requestId", p.getString("requestId")).put("bundleId", p.getString("bundleId"))
                        .put("windowId", t.getLong("windowId")).put("pid", t.getLong("pid")).put("imageBase64", host.getString("image_png_b64")));
                }
                break;
            case "workspace_close_window":
            case "app_library_action":
                return appAction(p.optInt("action"), p.optString("bundleId"), (int) p.optLong("windowId"));
            case "adapt_config":
            case "mobile_stage_fit":
                if (adapt == null) break;
                if (p.has("useVirtualDisplay")) adapt.put("useVirtualDisplay", p.getBoolean("useVirtualDisplay"));
                if (kind.equals("mobile_stage_fit")) adapt.put("mobileStageFitActive", p.optBoolean("enabled"));
                send("adapt_state", adapt);
                break;
            case "workspace_follow":
                send("workspace_follow_result", new JSONObject().put("status",
                    switch (p.optString("actionKind")) { case "start" -> "started"; case "request" -> "requested"; case "unshare" -> "unshared"; default -> "unavailable"; }));
                break;
            default:
                // Other extension commands (touch config, wake display, ...): kept in received.
        }
        return 0;
    }

    /** The pin's next alert of the description, raised by the host's watcher: kept in its timeline and pushed; false when none is left. */
    private boolean pushAlert(String pinId) throws Exception {
        JSONArray alerts = host.getJSONArray("alerts");
        JSONObject alert = find(alerts, "pinId", pinId);
        if (alert == null) return false;
        alerts.remove(indexOf(alerts, alert));
        alert.put("timestampMs", System.currentTimeMillis()).put("deviceCode", host.getString("device_code"));
        rule(pinId).getJSONArray("timelineItems").put(new JSONObject().put("id", alert.getString("alertId")).put("kind", "alert")
            .put("headline", alert.getString("headline")).put("summary", alert.getString("summary"))
            .put("severity", alert.getString("severity")).put("unread", true).put("timestampMs", alert.getLong("timestampMs")));
        send("watch_alert_push", alert);
        return true;
    }

    private int startSession(String bundleId, int windowId, String pinId, boolean virtualDisplay) throws Exception {
        if (!FULL_DESKTOP.equals(bundleId) && (find(host.getJSONArray("apps"), "bundle_id", bundleId) == null
            || (windowId != 0 ? window(windowId) == null : appWindows(bundleId).isEmpty()))) return -1;
        adapt = new JSONObject().put("pinId", pinId == null ? JSONObject.NULL : pinId).put("bundleId", bundleId)
            .put("useVirtualDisplay", virtualDisplay).put("supportsMobileStageFit", true);
        topology();
        send("adapt_state", adapt);
        frames(windowId != 0 ? windowId : appWindows(bundleId).get(0).getInt("window_id"), host.getInt("video_frames"));
        return 0;
    }

    private void topology() throws Exception {
        if (adapt == null) return;
        String bundleId = adapt.getString("bundleId");
        JSONArray windows = new JSONArray();
        if (FULL_DESKTOP.equals(bundleId)) {
            JSONObject screen = host.getJSONObject("screen");
            windows.put(topologyItem(new JSONObject(screen.toString()).put("window_id", FULL_DESKTOP_WINDOW), bundleId));
        }
        for (JSONObject w : appWindows(bundleId)) windows.put(topologyItem(w, bundleId));
        control(new JSONObject().put("type", "window_topology").put("windows", windows));
    }

    private static JSONObject topologyItem(JSONObject w, String bundleId) throws Exception {
        return new JSONObject().put("window_id", w.getLong("window_id")).put("parent_window_id", w.optLong("parent_window_id"))
            .put("kind", w.optInt("kind")).put("rel_x", 0).put("rel_y", 0).put("width", w.getInt("width"))
            .put("height", w.getInt("height")).put("title", w.optString("title")).put("icon_png_b64", "").put("bundle_id", bundleId);
    }

    /** A few frames of the window, then of its popovers: codec 0 H.264 or 1 HEVC, flags bit 0 keyframe. */
    private void frames(int windowId, int count) throws Exception {
        JSONObject w = windowId == FULL_DESKTOP_WINDOW ? host.getJSONObject("screen") : window(windowId);
        if (w == null) return;
        int c = codec, width = w.getInt("width"), height = w.getInt("height");
        long start = System.nanoTime() / 1000;
        post(() -> {
            for (int i = 0; i < count; i++) {
                // Each frame is six bytes: a start code, one header byte that depends on whether
                // it is the first, and the frame's index. A decoder gets no picture from them,
                // unlike the encoded video a real host streams.
                byte[] data = {0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i};
                listener.onVideo(c, i == 0 ? 1 : 0, windowId, start + i * 33_333L, width, height, data);
            }
        });
        for (JSONObject app : objects(host.getJSONArray("apps"))) {
            for (JSONObject child : objects(app.getJSONArray("windows"))) {
                if (child.optInt("parent_window_id") == windowId) frames(child.getInt("window_id"), count);
            }
        }
    }

    private int appAction(int action, String bundleId, int windowId) throws Exception {
        JSONObject app = find(host.getJSONArray("apps"), "bundle_id", bundleId);
        if (app == null) return -1;
        if (action == 0 && app.optBoolean("is_installed_only")) {
            // Launching opens the app with one window.
            addWindow(app.put("is_installed_only", false).put("pid", nextId++));
        } else if (action == 2) {
            JSONArray windows = app.getJSONArray("windows");
            int index = indexOf(windows, find(windows, "window_id", windowId));
            if (index < 0) return -1;
            windows.remove(index);
            if (adapt != null && bundleId.equals(adapt.getString("bundleId"))) {
                topology();
                send("session_target_unavailable", new JSONObject().put("windowId", windowId & 0xFFFFFFFFL).put("bundleId", bundleId).put("closed", true));
            }
        }
        return 0;
    }

    /** A new window of the running app, three fifths of the screen. */
    private JSONObject addWindow(JSONObject app) throws Exception {
        JSONObject screen = host.getJSONObject("screen"), w = new JSONObject().put("window_id", nextId++).put("title", app.getString("name"))
            .put("owner_pid", app.getInt("pid")).put("width", screen.getInt("width") * 3 / 5).put("height", screen.getInt("height") * 3 / 5);
        app.getJSONArray("windows").put(w);
        return w;
    }

    private void snapshot() throws Exception {
        JSONArray pins = host.getJSONArray("pins");
        JSONArray thumbnails = new JSONArray();
        for (JSONObject pin : objects(pins)) {
            int unread = 0;
            for (JSONObject item : objects(rule(pin.getString("id")).getJSONArray("timelineItems"))) {
                if (item.optBoolean("unread")) unread++;
            }
            pin.put("unreadAlertCount", unread);
            JSONObject w = window(pin.optInt("windowId"));
            if (w != null) {
                thumbnails.put(new JSONObject().put("pinId", pin.getString("id")).put("imageBase64", host.getString("image_png_b64"))
                    .put("width", w.getInt("width")).put("height", w.getInt("height")).put("updatedAtMs", System.currentTimeMillis()));
            }
        }
        JSONObject snapshot = new JSONObject();
        for (String key : List.of("allowControl", "pins", "watchRules", "follows", "hostScreenLocked", "keepAwakeActive")) {
            snapshot.put(key, host.get(key));
        }
        send("watch_pins_snapshot", snapshot);
        send("watch_thumbnails", new JSONObject().put("thumbnails", thumbnails));
        sendStudio();
        send("listen_state", host.getJSONObject("listen"));
    }

    /** The pin of a window, made on first use. */
    private String pinFor(JSONObject w) throws Exception {
        JSONObject app = appOf(w.getInt("window_id"));
        String id = "pin-" + w.getInt("window_id");
        if (find(host.getJSONArray("pins"), "id", id) == null) {
            host.getJSONArray("pins").put(new JSONObject(host.getJSONObject("new_pin").toString()).put("id", id)
                .put("appName", app.getString("name")).put("title", w.optString("title"))
                .put("bundleID", app.getString("bundle_id")).put("windowId", w.getInt("window_id")));
        }
        return id;
    }

    /** A listen session's commands; asks, quick actions and summaries are answered from its own transcript. */
    private int listen(String kind, String pinId, JSONObject p) throws Exception {
        JSONObject listen = host.getJSONObject("listen");
        JSONObject session = find(listen.getJSONArray("listenSessions"), "pinId", pinId);
        JSONObject meta = listen.getJSONObject("listenMeta").optJSONObject(pinId);
        if (session == null || meta == null) return -1;
        switch (kind) {
            case "listen_select":
                listen.put("activeListenPinId", pinId);
                break;
            case "listen_ask":
                card(session, p.getString("question"), p.getString("question"));
                break;
            case "listen_summarize":
                card(session, "Summary", null);
                break;
            case "listen_rename_speaker": {
                JSONObject entry = find(session.getJSONArray("entries"), "id", p.optString("entryId"));
                for (JSONObject e : objects(session.getJSONArray("entries"))) {
                    if (entry != null && e.getString("speaker").equals(entry.getString("speaker"))) e.put("speaker", p.getString("newName"));
                }
                break;
            }
            case "listen_quick_action": {
                JSONObject chip = find(meta.getJSONArray("quickChips"), "actionKind", p.getString("actionKind"));
                if (chip == null) return -1;
                if (chip.getString("actionKind").equals("listen_capture_frame")) meta.put("capturedFrameCount", meta.optInt("capturedFrameCount") + 1);
                else card(session, chip.getString("label"), null);
                break;
            }
            case "listen_config":
                for (String key : List.of("micEnabled", "autoAnswerEnabled")) if (p.has(key)) meta.put(key, p.getBoolean(key));
                break;
            case "listen_skill_select": {
                JSONObject mode = find(meta.getJSONArray("availableModes"), "id", p.getString("skillId"));
                if (mode == null) return -1;
                meta.put("activeModeId", mode.getString("id")).put("activeModeName", mode.getString("name"));
                break;
            }
            default:
                return -1;
        }
        send("listen_state", listen);
        return 0;
    }

    /** A card whose answer lists the transcript's final lines: those sharing a word of four letters or more with the question, or all. */
    private void card(JSONObject session, String title, String question) throws Exception {
        StringBuilder answer = new StringBuilder();
        for (JSONObject e : objects(session.getJSONArray("entries"))) {
            String text = e.getString("text");
            boolean shared = question == null || Arrays.stream(question.toLowerCase().split("\\W+"))
                .anyMatch(w -> w.length() >= 4 && text.toLowerCase().contains(w));
            if (e.optBoolean("isFinal") && shared) answer.append("- ").append(e.getString("speaker")).append(": ").append(text).append('\n');
        }
        JSONArray cards = session.getJSONArray("cards");
        cards.put(new JSONObject().put("id", "card-" + (cards.length() + 1)).put("questionSummary", title)
            .put("markdownAnswer", answer.toString().trim()).put("providerLabel", host.getString("name")).put("isStreaming", false));
    }

    /** A signed studio command; the desktop's user trusts the key that asks for it, and the others act only for a trusted key. */
    private int studio(JSONObject envelope) throws Exception {
        JSONObject body = new JSONObject(envelope.getString("body")), studio = host.getJSONObject("studio");
        String op = body.getString("op"), pinId = body.optString("pin");
        if (op.equals("request")) studioKeys.put(envelope.getString("key"));
        boolean trusted = contains(studioKeys, envelope.getString("key")), ok = trusted;
        JSONObject pin = find(host.getJSONArray("pins"), "id", pinId);
        if (trusted && op.equals("attach")) {
            JSONObject w = window((int) Long.parseLong(body.getString("window")));
            if (w != null) pinFor(w);
            ok = w != null;
        } else if (trusted && List.of("ask", "watch", "start").contains(op)) {
            ok = pin != null;
        }
        if (ok && op.equals("ask")) {
            // The answer is what the host last saw in the window: its newest timeline entry, else its title.
            JSONArray timeline = rule(pinId).getJSONArray("timelineItems");
            JSONObject last = timeline.length() == 0 ? null : timeline.getJSONObject(timeline.length() - 1);
            studio.getJSONArray("turns").put(new JSONObject().put("pin", pinId).put("run", body.optString("run")).put("question", body.optString("text"))
                .put("answer", last != null ? last.getString("headline") + ": " + last.getString("summary") : pin.optString("title")));
        } else if (ok && op.equals("watch")) {
            String keyword = body.optString("keyword");
            rule(pinId).put("hasAnyActiveRule", true).put(keyword.isEmpty() ? "idleCompletionEnabled" : "numericOrKeywordEnabled", true).put("keyword", keyword);
        } else if (ok && op.equals("start")) {
            studioRuns.put(pinId, new JSONObject().put("run", body.getString("id") + "-" + body.getLong("serial"))
                .put("model", body.optString("model")).put("skill", body.optString("skill")));
        }
        studio.put("status", trusted ? "trusted" : "untrusted").put("serial", body.getLong("serial")).put("result", ok ? "ok" : "failed");
        if (op.equals("attach") || op.equals("watch")) snapshot();
        else sendStudio();
        return 0;
    }

    /** The studio's state, with one window for each pin. */
    private void sendStudio() throws Exception {
        JSONArray windows = new JSONArray();
        for (JSONObject pin : objects(host.getJSONArray("pins"))) {
            JSONObject run = studioRuns.optJSONObject(pin.getString("id"));
            windows.put(new JSONObject(run != null ? run.toString() : "{\"run\": \"\", \"model\": \"\", \"skill\": \"\"}").put("id", pin.getString("id"))
                .put("name", pin.optString("title")).put("active", window(pin.optInt("windowId")) != null));
        }
        send("workspace_studio_state", new JSONObject(host.getJSONObject("studio").toString()).put("windows", windows));
    }

    private JSONObject rule(String pinId) throws Exception {
        JSONObject rules = host.getJSONObject("watchRules");
        if (!rules.has(pinId)) rules.put(pinId, new JSONObject());
        JSONObject rule = rules.getJSONObject(pinId);
        if (!rule.has("timelineItems")) rule.put("timelineItems", new JSONArray());
        return rule;
    }

    private JSONObject window(int windowId) throws Exception {
        for (JSONObject app : objects(host.getJSONArray("apps"))) {
            JSONObject w = find(app.getJSONArray("windows"), "window_id", windowId);
            if (w != null) return w;
        }
        return null;
    }

    private JSONObject appOf(int windowId) throws Exception {
        for (JSONObject app : objects(host.getJSONArray("apps"))) {
            if (find(app.getJSONArray("windows"), "window_id", windowId) != null) return app;
        }
        return null;
    }

    private List<JSONObject> appWindows(String bundleId) throws Exception {
        JSONObject app = find(host.getJSONArray("apps"), "bundle_id", bundleId);
        return app == null ? List.of() : objects(app.getJSONArray("windows"));
    }

    /** The desktop's user copies text: the host keeps it and sends it to the connected phone. */
    public static synchronized void copy(String text) throws Exception {
        current.host.put("clipboard", text);
        current.control(new JSONObject().put("type", "clipboard_sync").put("content_hash", sha256(text))
            .put("clip_kind", 1).put("text", text).put("mime_type", "text/plain"));
    }

    /** The desktop's user opens a further window (kind 1) of a running app: the host sends the new window list of the app in session. */
    public static synchronized void openWindow(String bundleId) throws Exception {
        current.addWindow(find(current.host.getJSONArray("apps"), "bundle_id", bundleId)).put("kind", 1);
        current.topology();
    }

    /** An app on the desktop posts a notification: the host passes it on. */
    public static synchronized void notification(String bundleId, String title, String subtitle, String body) throws Exception {
        current.control(new JSONObject().put("type", "notification").put("app_bundle_id", bundleId).put("title", title)
            .put("subtitle", subtitle).put("body", body).put("timestamp_ms", System.currentTimeMillis()));
    }

    /** The desktop's user locks or unlocks the screen: the host's state goes out with its pins' snapshot. */
    public static synchronized void lock(boolean locked) throws Exception {
        current.host.put("hostScreenLocked", locked);
        current.snapshot();
    }

    /** The watched window of the pin changes: the host raises the pin's next alert; false when none is left. */
    public static synchronized boolean alert(String pinId) throws Exception {
        return current.pushAlert(pinId);
    }

    private void send(String kind, JSONObject payload) throws Exception {
        control(new JSONObject().put("type", "prineren_ext").put("kind", kind).put("payload_json", payload.toString()));
    }

    private void control(JSONObject message) throws Exception {
        String text = message.toString();
        post(() -> listener.onControl(text));
    }

    /** The host holds its answers from now on (true), or sends the held ones in order and answers at once again (false). */
    public static synchronized void hold(boolean on) {
        List<Runnable> answers = held;
        held = on ? (answers != null ? answers : new ArrayList<>()) : null;
        if (!on && answers != null && current != null) answers.forEach(current.thread::execute);
    }

    private void post(Runnable callback) {
        synchronized (DesktopHost.class) {
            if (held != null) held.add(callback);
            else thread.execute(callback);
        }
    }

    private void saveTrusted() throws Exception {
        File f = trustedFile();
        if (f != null) Files.writeString(f.toPath(), trusted.toString());
    }

    private static File trustedFile() {
        return configDir != null ? new File(configDir, "trusted_peers.json") : null;
    }

    private static String checkUpdate(JSONObject request) throws Exception {
        JSONObject release = new JSONObject(resource("release.json"));
        for (String key : keys(release)) {
            String value = System.getProperty("standin.release." + key);
            Object old = release.get(key);
            if (value != null) {
                release.put(key, old instanceof Number ? (Object) Long.parseLong(value) : old instanceof Boolean ? (Object) Boolean.parseBoolean(value) : value);
            }
        }
        if (!"android".equals(request.optString("platform"))) {
            return new JSONObject().put("release", JSONObject.NULL).put("error", "unsupported platform").toString();
        }
        boolean offered = !release.getString("download_url").isEmpty()
            && compareVersions(release.getString("version"), request.optString("version")) > 0
            && (!release.getBoolean("prerelease") || "beta".equals(request.optString("channel")));
        release.remove("_about");
        return new JSONObject().put("release", offered ? release : JSONObject.NULL).put("error", JSONObject.NULL).toString();
    }

    /** The transport takes endpoint overrides only as http or https addresses. */
    private static boolean endpointsValid(JSONObject o) {
        return o.optString("coord_url").matches("https?://.+") && o.optString("relay_url").matches("https?://.+");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** The host's description: the file named by the system property standin.host, else the resource. */
    private static JSONObject description() throws Exception {
        String path = System.getProperty("standin.host");
        return new JSONObject(path != null ? Files.readString(new File(path).toPath()) : resource("desktop-host.json"));
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = DesktopHost.class.getResourceAsStream("/standin/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (JSONObject o : objects(array)) {
            if (o.has(key) && String.valueOf(o.get(key)).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static int indexOf(JSONArray array, JSONObject item) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getJSONObject(i) == item) return i;
        return -1;
    }
}
