/*
 * Feeds the view model's native diagnostics listener JSON results and checks how vm.diagEvaluated
 * grades them around each threshold. The listener is taken from the private nativeListener field
 * by reflection, so each test sends it exactly the text the native side would. grade starts from a
 * healthy direct-link baseline, overwrites the chosen keys, and reads back the evaluated
 * diagnosis; latency and clarity each pick one item out of it. Each call replaces the previous
 * evaluation, so every assertion reads only the latest result.
 */
package ren.onekb.openuu

import app.diag.DiagLevel
import app.diag.EvaluatedLinkDiagnosis
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The grading rules of the runtime listener's onDiagResult, at their thresholds. */
@RunWith(RobolectricTestRunner::class)
class LinkGradingTest {
    private val vm = OpenUUViewModel(RuntimeEnvironment.getApplication())
    /**
     * Reflection is needed because the field is private; renaming nativeListener breaks every test
     * here at construction.
     */
    private val listener = OpenUUViewModel::class.java.getDeclaredField("nativeListener")
        .apply { isAccessible = true }.get(vm) as NativeCallbackListener

    /** A healthy direct link, with the given keys replaced. */
    private fun grade(vararg changes: Pair<String, Any>): EvaluatedLinkDiagnosis? {
        val json = JSONObject(
            """{"ok":true,"link_mode":"p2p","rtt_min_ms":10,"rtt_avg_ms":20,"rtt_max_ms":30,"jitter_ms":3,
              "loss_percent":0.0,"downlink_mbps":20.0,"probe_supported":true,"host_target_fps":60}""",
        )
        // JSONObject.put replaces a baseline key or adds a new one, such as host_input_perm_ok or
        // error, which the baseline lacks.
        changes.forEach { (key, value) -> json.put(key, value) }
        listener.onDiagResult(json.toString())
        // Read straight after the call, so onDiagResult is expected to have published its
        // evaluation by the time it returns.
        return vm.diagEvaluated.value
    }

    /**
     * single throws if the grading ever yields zero items with this id, or more than one.
     */
    private fun latency(vararg changes: Pair<String, Any>) = grade(*changes)!!.items.single { it.id == "latency" }.level

    private fun clarity(vararg changes: Pair<String, Any>) = grade(*changes)!!.items.single { it.id == "clarity" }

    @Test
    fun lossJitterSpreadAndRttHaveTheirThresholds() {
        assertEquals(DiagLevel.GOOD, grade()!!.overallLevel)
        assertEquals(L10n.t("diag.hero_excellent_title"), grade()!!.heroTitle)
        assertEquals(DiagLevel.GOOD, latency("loss_percent" to 1.9))
        // Loss is critical from 2.0 upward; 1.9 still counts as good.
        assertEquals(DiagLevel.CRITICAL, latency("loss_percent" to 2.0))
        assertEquals(DiagLevel.GOOD, latency("jitter_ms" to 41))
        // Jitter passes at 41 ms and is critical at 42 ms, where it also takes over the hero
        // title.
        assertEquals(DiagLevel.CRITICAL, latency("jitter_ms" to 42))
        assertEquals(L10n.t("diag.hero_jitter_title"), grade("jitter_ms" to 42)!!.heroTitle)
        // The spread between max and min RTT: 94 passes, 95 does not.
        assertEquals(DiagLevel.GOOD, latency("rtt_min_ms" to 10, "rtt_max_ms" to 104))
        assertEquals(DiagLevel.CRITICAL, latency("rtt_min_ms" to 10, "rtt_max_ms" to 105))
        // With min 10 and max 30 fixed, only the average moves: 124 ms is good, while 125 ms
        // lowers the overall level to a warning with the high-RTT hero title.
        assertEquals(DiagLevel.GOOD, latency("rtt_avg_ms" to 124))
        val slow = grade("rtt_avg_ms" to 125)!!
        assertEquals(DiagLevel.WARNING, slow.overallLevel)
        assertEquals(L10n.t("diag.hero_high_rtt_title"), slow.heroTitle)
    }

    @Test
    fun bandwidthDecidesLatencyAndClarity() {
        // A downlink below 2.4 Mbps makes latency a warning and, as checked below, brings the
        // relay hero title.
        assertEquals(DiagLevel.WARNING, latency("downlink_mbps" to 2.3))
        assertEquals(DiagLevel.GOOD, latency("downlink_mbps" to 2.4))
        // No measurement and hosts that can't probe never count as low bandwidth.
        assertEquals(DiagLevel.GOOD, latency("downlink_mbps" to 0.0))
        assertEquals(DiagLevel.GOOD, latency("downlink_mbps" to 1.0, "probe_supported" to false))
        assertEquals(L10n.t("diag.hero_relay_title"), grade("downlink_mbps" to 2.3)!!.heroTitle)
        // Clarity is a warning at 2.9 Mbps; 8.0 Mbps is the first value predicted as UHD, and 7.9
        // only as HD.
        assertEquals(DiagLevel.WARNING, clarity("downlink_mbps" to 2.9).level)
        assertEquals(L10n.t("diag.clarity_pred_hd_title"), clarity("downlink_mbps" to 7.9).headline)
        assertEquals(L10n.t("diag.clarity_pred_uhd_title"), clarity("downlink_mbps" to 8.0).headline)
        // A LAN link is predicted full resolution whatever it measured; a relay with dynamic
        // resolution is a warning.
        assertEquals(L10n.t("diag.clarity_pred_uhd_title"), clarity("link_mode" to "lan", "downlink_mbps" to 1.0).headline)
        // Even at 20 Mbps, a relay with dynamic resolution keeps clarity at a warning.
        val relay = clarity("link_mode" to "wan_relay", "downlink_mbps" to 20.0, "host_dynamic_res" to true)
        assertEquals(DiagLevel.WARNING, relay.level)
        assertEquals(L10n.t("diag.clarity_pred_relay_ok_title"), relay.headline)
        // A relay link opens with the guides expanded.
        assertTrue(grade("link_mode" to "wan_relay")!!.showGuidesExpanded)
    }

    @Test
    fun failuresAndMissingPermissionsAreCritical() {
        // A host without input permission makes the whole result critical.
        val perms = grade("host_input_perm_ok" to false)!!
        assertEquals(DiagLevel.CRITICAL, perms.overallLevel)
        assertEquals(L10n.t("diag.hero_perm_title"), perms.heroTitle)
        // When the host can't probe, the missing permission no longer lowers the device item.
        assertEquals(DiagLevel.GOOD, grade("host_input_perm_ok" to false, "probe_supported" to false)!!.items.single { it.id == "device" }.level)
        // In a failed run the summary is the error text, a dash, then the TUN hint naming the
        // interface, and no items are graded.
        val failed = grade("ok" to false, "error" to "timeout", "local_tun_detected" to true, "local_tun_interface" to "tun0")!!
        assertEquals(DiagLevel.CRITICAL, failed.overallLevel)
        assertEquals("timeout — " + L10n.t("diag.fail_hint_tun", "tun0"), failed.heroSummary)
        assertTrue(failed.items.isEmpty())
        val tailscale = grade("ok" to false, "error" to "Tailscale unavailable", "link_mode" to "tailscale")!!
        assertTrue(tailscale.heroSummary.endsWith(L10n.t("connection.tailscale_enable_phone")))
        // Unparsable input clears the evaluation and ends the running state instead of throwing.
        listener.onDiagResult("not json")
        assertNull(vm.diagEvaluated.value)
        assertFalse(vm.diagIsRunning.value)
    }
}
