/*
 * Helpers for the link diagnosis and its logs: secret redaction, NAT type labels and the verdict
 * on a relayed path.
 */
package support

import app.diag.ConnectionDebugLog
import app.diag.DiagLevel
import app.diag.LinkDiagReport
import ren.onekb.openuu.L10n

/**
 * Masks what must not reach a log or a copied report: the connect target and PIN as given, then
 * credential assignments, URLs, IP addresses and device codes or long hex ids.
 */
fun redactSecrets(text: String?, target: String?, pin: String?): String {
    var out = text.orEmpty()
    if (!target.isNullOrBlank()) out = out.replace(target.trim(), "<target>", ignoreCase = true)
    if (!pin.isNullOrBlank()) out = out.replace(pin.trim(), "<pin>")
    out = ConnectionDebugLog.secretPattern.replace(out, "<secret>")
    out = ConnectionDebugLog.urlPattern.replace(out, "<url>")
    out = ConnectionDebugLog.ipv4Pattern.replace(out, "<ip>")
    out = ConnectionDebugLog.ipv6Pattern.replace(out, "<ip>")
    return ConnectionDebugLog.numericIdPattern.replace(out, "<id>")
}

/** Short label of a NAT type as the native side reports it; an unknown value is shown as given. */
fun natTypeLabel(type: String?): String =
    when (val t = type?.trim()?.lowercase().orEmpty()) {
        "open", "full_cone", "restricted", "port_restricted", "symmetric" -> L10n.t("nat.$t")
        "", "unknown" -> L10n.t("nat.unknown")
        else -> t
    }

/**
 * Title, explanation and level of a relayed path. A proxy or a missed same-subnet path is something
 * the user can fix, and so is a relay where neither side has a symmetric NAT; when one side does, no
 * direct path exists and the relay is the expected route.
 */
fun relayPathVerdict(report: LinkDiagReport): Triple<String, String, DiagLevel> {
    val local = report.localNatType?.lowercase()
    val remote = report.remoteNatType?.lowercase()
    return when {
        report.localProxyDetected -> Triple(
            L10n.t("diag.hero_relay_title"),
            L10n.t("diag.proxy_relay_detour_note", report.localProxyDetail.orEmpty()),
            DiagLevel.WARNING,
        )
        report.sameLanSubnetMissed -> Triple(
            L10n.t("diag.hero_missed_lan_title"), L10n.t("diag.path_missed_lan_desc"), DiagLevel.WARNING,
        )
        local == "symmetric" || remote == "symmetric" -> Triple(
            L10n.t("diag.hero_relay_title"),
            L10n.t("diag.path_relay_nat_desc", natTypeLabel(local), natTypeLabel(remote)),
            DiagLevel.GOOD,
        )
        else -> Triple(L10n.t("diag.hero_relay_title"), L10n.t("diag.path_relay_open_desc"), DiagLevel.WARNING)
    }
}
