/*
 * Turns one JSON control message into a typed ControlEvent by switching on its "type" string. Each
 * known type maps to one subtype whose fields are read leniently: a missing or mistyped key takes
 * a fixed default instead of failing. An unrecognised type becomes Unknown carrying that string.
 * If org.json throws anywhere, the text is re-read with kotlinx.serialization, which only recovers
 * prineren_ext. parse therefore never throws to its caller.
 */
package ren.onekb.openuu

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONObject

/**
 * A closed hierarchy, so a `when` over a parsed event can be exhaustive; each data subtype matches
 * one wire "type" value handled in parse.
 */
sealed class ControlEvent {
    /**
     * apps holds only the array entries that were JSON objects, in wire order; other entries are
     * dropped.
     */
    data class ListAppsResp(val apps: List<RemoteAppSummary>) : ControlEvent()
    /**
     * window_id is read with optLong and then toInt, here and in every other windowId, so a value
     * outside Int range keeps only its low 32 bits: 4294967297 becomes 1.
     */
    data class CongestionHint(val windowId: Int) : ControlEvent()
    /**
     * parse has no branch that returns this object, so an incoming message typed list_apps_req
     * decodes to Unknown("list_apps_req").
     */
    data object ListAppsReq : ControlEvent()
    data class StartSession(val bundleId: String, val windowId: Int) : ControlEvent()
    data class StopSession(val windowId: Int) : ControlEvent()
    data class RequestKeyframe(val windowId: Int) : ControlEvent()
    /**
     * kind defaults to "arrow" when absent; the hotspots are read as doubles and narrowed to
     * Float, defaulting to 0.
     */
    data class Cursor(val kind: String, val hotspotX: Float, val hotspotY: Float) : ControlEvent()
    /**
     * totalBytes is 0 both when the constructor omits it and when total_bytes is missing on the
     * wire.
     */
    data class FileDrop(val windowId: Int, val x: Float, val y: Float, val blobId: String, val localPath: String, val totalBytes: Long = 0L) : ControlEvent()
    /**
     * linkMode defaults to "lan" and rttMs to 0 when the keys are missing.
     */
    data class LinkQuality(val linkMode: String, val rttMs: Int, val remoteAddr: String) : ControlEvent()
    /**
     * payloadJson stays an unparsed string, defaulting to "{}", so its contents are never checked
     * here.
     */
    data class PrineRenExt(val kind: String, val payloadJson: String) : ControlEvent()
    data class StreamQuality(
        val qualityMode: Int,
        val maxLongEdge: Int,
        val maxFps: Int,
        val maxBitrateKbps: Int,
        val preferHevc: Boolean,
        val hevcUnsupported: Boolean = false
    ) : ControlEvent()
    /**
     * Like ListAppsResp, only object entries of the windows array are kept.
     */
    data class WindowTopology(val windows: List<WindowTopologyItem>) : ControlEvent()
    /**
     * imageB64 stays encoded as received; all strings default to "" and clipKind to 0.
     */
    data class ClipboardSync(val contentHash: String, val clipKind: Int, val text: String, val mimeType: String, val imageB64: String) : ControlEvent()
    /**
     * When absent, audioEnabled defaults to true and muteHost to false, so a bare audio_control
     * message turns audio on without muting the host.
     */
    data class AudioControl(val audioEnabled: Boolean, val muteHost: Boolean) : ControlEvent()
    /**
     * isDown defaults to true, so a key message without is_down is treated as a press.
     */
    data class Key(val windowId: Int, val keyCode: Int, val isDown: Boolean, val isRepeat: Boolean, val modifiers: Int) : ControlEvent()
    /**
     * isContinuous defaults to true when is_continuous is missing.
     */
    data class Scroll(val windowId: Int, val x: Float, val y: Float, val deltaX: Float, val deltaY: Float, val isContinuous: Boolean, val modifiers: Int) : ControlEvent()
    /**
     * clickCount defaults to 1, while eventType and button default to 0.
     */
    data class Mouse(val windowId: Int, val x: Float, val y: Float, val eventType: Int, val button: Int, val clickCount: Int, val modifiers: Int) : ControlEvent()
    data class ResizeWindow(val windowId: Int, val width: Float, val height: Float) : ControlEvent()
    /**
     * timestampMs is 0 when timestamp_ms is absent.
     */
    data class Notification(val appBundleId: String, val title: String, val subtitle: String, val body: String, val timestampMs: Long) : ControlEvent()
    data class BadgeUpdate(val appBundleId: String, val badgeText: String) : ControlEvent()
    data class TextCommit(val windowId: Int, val text: String) : ControlEvent()
    /**
     * rawType is the wire type string: "" when the type key is missing, or "parse_error" when both
     * parsers fail.
     */
    data class Unknown(val rawType: String) : ControlEvent()

    /**
     * Decoding lives on the companion, so callers write ControlEvent.parse(text).
     */
    companion object {
        fun parse(json: String): ControlEvent {
            // The try covers both building the JSONObject and filling every field, so an error in
            // any branch reaches the fallback.
            return try {
                // Malformed text, or a top level that is not an object, throws here and sends the
                // input to parseJvmFallback.
                val obj = JSONObject(json)
                // optString turns a non-string type into text, so {"type":5} yields Unknown("5"),
                // and a missing key yields Unknown("").
                when (val type = obj.optString("type", "")) {
                    "list_apps_resp" -> {
                        // A missing or non-array apps value yields an empty list rather than an
                        // error.
                        val arr = obj.optJSONArray("apps") ?: JSONArray()
                        ListAppsResp(buildList {
                            for (i in 0 until arr.length()) {
                                // optJSONObject returns null for non-object entries, which skips
                                // them; an exception from fromJson leaves parse through the catch
                                // below.
                                arr.optJSONObject(i)?.let { add(RemoteAppSummary.fromJson(it)) }
                            }
                        })
                    }
                    "congestion_hint" -> CongestionHint(obj.optLong("window_id", 0).toInt())
                    "start_session" -> StartSession(
                        bundleId = obj.optString("bundle_id", ""),
                        windowId = obj.optLong("window_id", 0).toInt()
                    )
                    "stop_session" -> StopSession(obj.optLong("window_id", 0).toInt())
                    "request_keyframe" -> RequestKeyframe(obj.optLong("window_id", 0).toInt())
                    "cursor" -> Cursor(
                        kind = obj.optString("kind", "arrow"),
                        hotspotX = obj.optDouble("hotspot_x", 0.0).toFloat(),
                        hotspotY = obj.optDouble("hotspot_y", 0.0).toFloat()
                    )
                    "file_drop" -> FileDrop(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        x = obj.optDouble("x", 0.0).toFloat(),
                        y = obj.optDouble("y", 0.0).toFloat(),
                        blobId = obj.optString("blob_id", ""),
                        localPath = obj.optString("local_path", ""),
                        totalBytes = obj.optLong("total_bytes", 0)
                    )
                    "link_quality" -> LinkQuality(
                        linkMode = obj.optString("link_mode", "lan"),
                        rttMs = obj.optInt("rtt_ms", 0),
                        remoteAddr = obj.optString("remote_addr", "")
                    )
                    "prineren_ext" -> PrineRenExt(
                        kind = obj.optString("kind", ""),
                        payloadJson = obj.optString("payload_json", "{}"),
                    )
                    "stream_quality" -> StreamQuality(
                        qualityMode = obj.optInt("quality_mode", 0),
                        maxLongEdge = obj.optInt("max_long_edge", 0),
                        maxFps = obj.optInt("max_fps", 0),
                        maxBitrateKbps = obj.optInt("max_bitrate_kbps", 0),
                        preferHevc = obj.optBoolean("prefer_hevc", false),
                        hevcUnsupported = obj.optBoolean("hevc_unsupported", false),
                    )
                    "window_topology" -> {
                        // A missing or non-array windows value gives an empty topology.
                        val arr = obj.optJSONArray("windows") ?: JSONArray()
                        WindowTopology(buildList {
                            for (i in 0 until arr.length()) {
                                // Non-object entries are skipped, the same way as for apps.
                                arr.optJSONObject(i)?.let { add(WindowTopologyItem.fromJson(it)) }
                            }
                        })
                    }
                    "clipboard_sync" -> ClipboardSync(
                        contentHash = obj.optString("content_hash", ""),
                        clipKind = obj.optInt("clip_kind", 0),
                        text = obj.optString("text", ""),
                        mimeType = obj.optString("mime_type", ""),
                        imageB64 = obj.optString("image_b64", ""),
                    )
                    "audio_control" -> AudioControl(
                        audioEnabled = obj.optBoolean("audio_enabled", true),
                        muteHost = obj.optBoolean("mute_host", false),
                    )
                    "key" -> Key(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        keyCode = obj.optInt("key_code", 0),
                        isDown = obj.optBoolean("is_down", true),
                        isRepeat = obj.optBoolean("is_repeat", false),
                        modifiers = obj.optInt("modifiers", 0),
                    )
                    "scroll" -> Scroll(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        x = obj.optDouble("x", 0.0).toFloat(),
                        y = obj.optDouble("y", 0.0).toFloat(),
                        deltaX = obj.optDouble("delta_x", 0.0).toFloat(),
                        deltaY = obj.optDouble("delta_y", 0.0).toFloat(),
                        isContinuous = obj.optBoolean("is_continuous", true),
                        modifiers = obj.optInt("modifiers", 0),
                    )
                    "mouse" -> Mouse(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        x = obj.optDouble("x", 0.0).toFloat(),
                        y = obj.optDouble("y", 0.0).toFloat(),
                        eventType = obj.optInt("event_type", 0),
                        button = obj.optInt("button", 0),
                        clickCount = obj.optInt("click_count", 1),
                        modifiers = obj.optInt("modifiers", 0),
                    )
                    "resize_window" -> ResizeWindow(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        width = obj.optDouble("width", 0.0).toFloat(),
                        height = obj.optDouble("height", 0.0).toFloat(),
                    )
                    "notification" -> Notification(
                        appBundleId = obj.optString("app_bundle_id", ""),
                        title = obj.optString("title", ""),
                        subtitle = obj.optString("subtitle", ""),
                        body = obj.optString("body", ""),
                        timestampMs = obj.optLong("timestamp_ms", 0),
                    )
                    "badge_update" -> BadgeUpdate(
                        appBundleId = obj.optString("app_bundle_id", ""),
                        badgeText = obj.optString("badge_text", ""),
                    )
                    "text_commit" -> TextCommit(
                        windowId = obj.optLong("window_id", 0).toInt(),
                        text = obj.optString("text", ""),
                    )
                    else -> Unknown(type)
                }
            } catch (_: Throwable) {
                // Throwable is caught, not just JSONException, so any failure while decoding falls
                // through to the second parser.
                parseJvmFallback(json)
            }
        }

        // Used when org.json parsing fails; only prineren_ext is recognized here.
        private fun parseJvmFallback(json: String): ControlEvent {
            // Its own try ensures the fallback also returns Unknown instead of throwing.
            return try {
                // A top level that is not a JSON object returns parse_error at once.
                val m = Json.parseToJsonElement(json) as? JsonObject ?: return ControlEvent.Unknown("parse_error")
                // A missing or non-primitive type becomes "", matching the first parser's default.
                val t = (m["type"] as? JsonPrimitive)?.content.orEmpty()
                // Only prineren_ext is rebuilt here; every other type, even one parse knows, comes
                // back as Unknown with its type string.
                if (t == "prineren_ext") {
                    // A payload_json that is an object rather than a string fails the primitive
                    // cast and becomes "{}"; a JSON null becomes the text "null".
                    ControlEvent.PrineRenExt(
                        kind = (m["kind"] as? JsonPrimitive)?.content.orEmpty(),
                        payloadJson = (m["payload_json"] as? JsonPrimitive)?.content ?: "{}",
                    )
                } else {
                    // For an input that reaches this point, Unknown keeps the type string, so
                    // callers can still see what arrived.
                    ControlEvent.Unknown(t)
                }
            } catch (_: Throwable) {
                // Reached when kotlinx.serialization also rejects the text, so wholly unreadable
                // input always ends as Unknown("parse_error").
                ControlEvent.Unknown("parse_error")
            }
        }
    }
}
