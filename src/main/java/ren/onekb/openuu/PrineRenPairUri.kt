/*
 * Parses a pairing QR URI into an immutable record and derives connection targets from it. parse
 * reads the query into a map that keeps the first value for each lowercased key, then fills the
 * fields with trimmed values or defaults. Both target getters recompute from the same fields on
 * every read.
 */
package ren.onekb.openuu

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * 叮频配对二维码（`prineren://`、`prineren-uu://`、`openuu://`）的解析结果。
 * 查询参数：code、pin、ticket、lan（或 ip / host）、ts、port、apk、name、id、fp、network。
 */
internal data class PrineRenPairUri(
    val code: String = "",
    val pin: String = "",
    val ticket: String = "",
    /** 局域网目标（IPv4 或 IPv6），在 preferredTarget 中与端口拼接 */
    val lan: String = "",
    val ts: String = "",
    val port: Int = 39481,
    val apkUrl: String = "",
    val name: String = "",
    val deviceId: String = "",
    val certFingerprint: String = "",
    val network: Boolean = true,
) {
    /**
     * All four checks must hold: a non-blank id equal to the scanned id, a fingerprint of exactly
     * 64 characters, and that fingerprint ending with the given suffix.
     */
    internal fun canReconnectFromScanner(
        scannedDeviceId: String,
        fingerprintSuffix: String,
    ): Boolean =
        deviceId.isNotBlank() &&
            deviceId == scannedDeviceId &&
            certFingerprint.length == 64 &&
            certFingerprint.endsWith(fingerprintSuffix)

    /** network=true 时的显式目标：依次优先票据、九位叮频号、非 Tailscale 的局域网地址 */
    val prineRenTarget: String
        get() =
            if (!network) {
                ""
            } else {
                // The first match wins, so a ticket takes precedence over a code. A
                // Tailscale-looking lan is skipped, which gives an empty result if nothing else
                // matches.
                when {
                    ticket.isNotBlank() -> ticket
                    DeviceBookRepository.extractNineDigitCode(code).isNotEmpty() -> code
                    lan.isNotBlank() && !looksLikeTailscaleAddress(lan) -> lan
                    else -> ""
                }
            }

    /** 直连目标：network=true 时优先九位号、票据，其次 `地址:端口`（无网络或无局域网地址时用 ts） */
    val preferredTarget: String
        get() {
            // An IPv6 literal needs brackets before the port is appended, e.g. fe80::1 becomes
            // [fe80::1]:39481.
            val hostRaw = if (network && lan.isNotBlank()) lan else ts
            val host =
                if (hostRaw.contains(':') && !hostRaw.startsWith('[')) {
                    "[$hostRaw]"
                } else {
                    hostRaw
                }
            // Unlike prineRenTarget, the nine-digit code beats the ticket here, and the address
            // form still applies when network is false.
            return when {
                network && DeviceBookRepository.extractNineDigitCode(code).isNotEmpty() -> code
                network && ticket.isNotBlank() -> ticket.trim()
                host.isNotBlank() -> "$host:$port"
                else -> ""
            }
        }

    companion object {
        fun parse(rawInput: String): PrineRenPairUri? {
            val raw = rawInput.trim()
            if (raw.isEmpty()) return null
            // A malformed URI or a missing scheme returns null instead of throwing.
            val uri = runCatching { URI(raw) }.getOrNull() ?: return null
            val scheme = uri.scheme?.lowercase() ?: return null
            if (scheme != "prineren" && scheme != "prineren-uu" && scheme != "openuu") return null
            val params = linkedMapOf<String, String>()
            val query = uri.rawQuery.orEmpty()
            if (query.isNotEmpty()) {
                query.split('&').forEach { pair ->
                    val eq = pair.indexOf('=')
                    // Pairs without '=' or with an empty key are ignored.
                    if (eq > 0) {
                        val key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8.name()).lowercase()
                        val value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name())
                        if (key !in params) params[key] = value
                    }
                }
            }
            // A missing key reads as an empty string. The code keeps only its digits, e.g. 123-456
            // 789 becomes 123456789.
            fun p(key: String) = params[key]?.trim().orEmpty()
            // code 只保留数字；没有数字时保留原文
            val code =
                p("code").trim().filter { it.isDigit() }.takeIf { it.isNotEmpty() } ?: p("code").trim()
            // lan falls back to ip, then host, only when the earlier key is absent. A non-numeric
            // or out-of-range port becomes 39481, and only network=0 turns network off.
            val parsed = PrineRenPairUri(
                code = code,
                pin = p("pin"),
                ticket = p("ticket"),
                lan = (params["lan"] ?: params["ip"] ?: params["host"]).orEmpty().trim(),
                ts = p("ts"),
                port = params["port"]?.toIntOrNull()?.takeIf { it in 1..65535 } ?: 39481,
                apkUrl = p("apk"),
                name = p("name"),
                deviceId = p("id"),
                certFingerprint = p("fp"),
                network = params["network"] != "0",
            )
            // With none of these four fields set, both target getters would return empty.
            if (parsed.code.isEmpty() && parsed.ticket.isEmpty() && parsed.lan.isEmpty() && parsed.ts.isEmpty()) {
                return null
            }
            return parsed
        }
    }
}
