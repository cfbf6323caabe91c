/*
 * Pins down how relayPathVerdict grades a relay report, how natTypeLabel names a NAT type, and
 * what redactSecrets masks in a diagnostic line.
 */
package support

import app.diag.DiagLevel
import app.diag.LinkDiagReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DiagnosticSupportTest {
    private fun report(proxy: Boolean = false, missedLan: Boolean = false, localNat: String? = "full_cone", remoteNat: String? = "full_cone") =
        LinkDiagReport(
            true, null, false, "Mac", "macOS", "wan_relay", "quic", "203.0.113.5:1", false, true, false, null, proxy,
            "Clash", localNat, remoteNat, false, true, missedLan, 2, 20, 40, 60, 5, 0.0, 30, 12.0, true, 60, true, true, true, 1,
        )

    @Test
    fun relayVerdictGradesWhatTheUserCanFix() {
        assertEquals(DiagLevel.WARNING, relayPathVerdict(report(proxy = true)).third)
        // A proxy outranks a missed LAN path, so the proxy detour note is chosen over the
        // missed-LAN text.
        assertEquals("diag.proxy_relay_detour_note", relayPathVerdict(report(proxy = true, missedLan = true)).second)
        assertEquals("diag.path_missed_lan_desc", relayPathVerdict(report(missedLan = true)).second)
        // An upper-case symmetric remote NAT makes the relay path good.
        assertEquals(DiagLevel.GOOD, relayPathVerdict(report(remoteNat = "SYMMETRIC")).third)
        assertEquals(DiagLevel.WARNING, relayPathVerdict(report()).third)
        // Labels are trimmed and lower-cased into a nat. key; null gives nat.unknown, and cgnat
        // passes unchanged.
        assertEquals("nat.port_restricted", natTypeLabel(" Port_Restricted "))
        assertEquals("nat.unknown", natTypeLabel(null))
        assertEquals("cgnat", natTypeLabel("cgnat"))
    }

    @Test
    fun secretsTargetsAndAddressesAreRedacted() {
        val text = redactSecrets(
            "dial studio.local failed pin=4821 via https://relay.example/x 192.168.1.20 [fe80::1] code 123 456 789",
            "Studio.local",
            "4821",
        )
        // The target matches regardless of case, and the three digit groups collapse into a single
        // <id>.
        assertEquals("dial <target> failed <secret> via <url> <ip> <ip> code <id>", text)
        assertEquals("", redactSecrets(null, null, null))
        assertFalse(redactSecrets("token: abc", "", "").contains("abc"))
        assertTrue(redactSecrets("ok", "", "").contains("ok"))
    }
}
