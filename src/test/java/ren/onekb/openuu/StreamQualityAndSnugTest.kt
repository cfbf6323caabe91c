/*
 * Checks the pure rules for stream-quality presets and the snug window target, and the gate that
 * holds back the first picture until it has the target's shape. MobileLayoutGate keeps state
 * between ready calls, so each sequence uses a fresh gate.
 */
package ren.onekb.openuu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import snug.SnugSpec

class StreamQualityAndSnugTest {
    @Test
    fun qualityPresetsResolveToTheirLimitsAndUnknownsToAuto() {
        assertEquals(StreamQualityPreset.SMOOTH, StreamQualityPreset.fromPref("smooth"))
        // Unknown pref strings and unknown mode codes fall back to AUTO.
        assertEquals(StreamQualityPreset.AUTO, StreamQualityPreset.fromPref("ultra"))
        assertEquals(StreamQualityPreset.LOW, StreamQualityPreset.fromModeCode(4))
        assertEquals(StreamQualityPreset.AUTO, StreamQualityPreset.fromModeCode(7))
        assertEquals(ResolvedStreamQuality(1, 2560, 60, 8500, false), StreamQualityPreset.HIGH.resolveForLink("wan_relay", 3))
        // AUTO on a LAN link resolves to all zeros with the flag set to true.
        assertEquals(ResolvedStreamQuality(0, 0, 0, 0, true), StreamQualityPreset.AUTO.resolveForLink("lan", 2))
    }

    @Test
    fun snugTargetGatesTheFirstPicture() {
        val portrait = SnugSpec(width = 1080f, height = 2340f, windowId = 7)
        assertTrue(portrait.isActive)
        assertEquals(1080 to 2340, portrait.targetWidth to portrait.targetHeight)
        // A window id of 0, or a width of 120, makes the target inactive.
        assertFalse(portrait.copy(windowId = 0).isActive)
        assertFalse(portrait.copy(width = 120f).isActive)
        // A landscape target with rotation-following off stays inactive on a phone but is active
        // on a tablet; preserveWidth turns off both fits.
        val lockedLandscape = SnugSpec(width = 2340f, height = 1080f, windowId = 7, followRotation = false)
        assertFalse(lockedLandscape.isActive)
        assertTrue(lockedLandscape.copy(tablet = true).isActive)
        assertFalse(lockedLandscape.copy(preserveWidth = true).let { it.fitWidth || it.fitHeight })

        val gate = MobileLayoutGate()
        // The picture must match the target's shape on two polls in a row.
        assertFalse(gate.ready(860, 1864, 1080, 2340, 0))
        assertTrue(gate.ready(860, 1864, 1080, 2340, 60))
        val other = MobileLayoutGate()
        // 1440×900 never matches the portrait target, so the gate opens only once the last
        // argument reaches 2 500, the same 2.5 s that the workspace test waits for.
        assertFalse(other.ready(1440, 900, 1080, 2340, 0))
        assertFalse(other.ready(1440, 900, 1080, 2340, 60))
        assertTrue(other.ready(1440, 900, 1080, 2340, 2_500))
    }
}
