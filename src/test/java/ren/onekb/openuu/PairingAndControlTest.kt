/*
 * Checks the pure parsers for pairing links and host control messages, along with the ASCII-to-Mac
 * key table, without any Android runtime. Each test feeds in edge-case strings and compares the
 * typed results.
 */
package ren.onekb.openuu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PairingAndControlTest {
    @Test
    fun pairingUriPicksTargetsByPrecedence() {
        // This one link covers several rules: dashes are stripped from the code, PIN's 42 wins
        // over the later pin=7, the out-of-range port 70000 gives way to 39481, and the code is
        // preferred even though a ticket is given.
        val uri = PrineRenPairUri.parse("prineren://pair?code=123-456-789&ticket=T1&ip=fe80::1&port=70000&PIN=42&pin=7")!!
        assertEquals("123456789", uri.code)
        assertEquals("42", uri.pin)
        assertEquals(39481, uri.port)
        assertEquals("T1", uri.prineRenTarget)
        assertEquals("123456789", uri.preferredTarget)
        // With only a LAN address, the IPv6 literal is bracketed before the port, giving
        // [fe80::1]:5000.
        val lanOnly = PrineRenPairUri.parse("openuu://x?lan=fe80::1&port=5000")!!
        assertEquals("[fe80::1]:5000", lanOnly.preferredTarget)
        assertEquals("", PrineRenPairUri.parse("openuu://x?lan=100.64.1.1")!!.prineRenTarget)
        // network=0 empties the relay target, so the ts address with the default port 39481
        // becomes the preferred target.
        val offline = PrineRenPairUri.parse("prineren-uu://x?code=123456789&ts=100.64.1.1&network=0")!!
        assertEquals("", offline.prineRenTarget)
        assertEquals("100.64.1.1:39481", offline.preferredTarget)
        // An unknown scheme, or a link with only a pin and no target, yields null.
        assertNull(PrineRenPairUri.parse("https://x?code=123456789"))
        assertNull(PrineRenPairUri.parse("prineren://pair?pin=1234"))
    }

    @Test
    fun controlEventsParseAppsWindowsAndFallBack() {
        // The third app entry is a bare number; it is skipped without failing the parse.
        val apps = ControlEvent.parse(
            """{"type":"list_apps_resp","apps":[
              {"bundle_id":"com.Foo","pid":5,"windows":[{"window_id":1,"title":"a","owner_pid":9},{"window_id":0}]},
              {"bundle_id":"com.foo","pid":6,"is_installed_only":true,"windows":[{"window_id":1},{"window_id":2,"is_minimized":true}]},
              3]}""",
        ) as ControlEvent.ListAppsResp
        assertEquals(9L, apps.apps[0].windows[0].ownerPid)
        // The two entries differ only in the case of their bundle ids and merge into one group
        // carrying the running pid 5. Window 0 and the repeated window 1 drop out, and each
        // remaining window takes its entry's pid, so window 1 shows 5 although it was parsed with
        // owner 9.
        val grouped = RemoteAppSummary.grouped(apps.apps).single()
        assertEquals(5L, grouped.pid)
        assertEquals(listOf(1 to 5L, 2 to 6L), grouped.windows.map { it.windowId to it.ownerPid })
        assertEquals(2, grouped.windowCount)
        assertEquals(1, grouped.preferredWindow(0, listOf(7)))
        // 4294967295 read as an Int wraps to -1, and the string item "x" is dropped.
        val topology = ControlEvent.parse("""{"type":"window_topology","windows":[{"window_id":4294967295,"title":""},"x"]}""") as ControlEvent.WindowTopology
        assertEquals(-1, topology.windows.single().windowId)
        // Missing fields get defaults: an extension without a payload gets "{}", a non-string type
        // becomes Unknown holding its text, and link_quality falls back to "lan", 0 and "".
        assertEquals(ControlEvent.PrineRenExt("watch", "{}"), ControlEvent.parse("""{"type":"prineren_ext","kind":"watch"}"""))
        assertEquals(ControlEvent.Unknown("5"), ControlEvent.parse("""{"type":5}"""))
        assertEquals(ControlEvent.Unknown("parse_error"), ControlEvent.parse("not json"))
        assertTrue(ControlEvent.parse("""{"type":"link_quality"}""") == ControlEvent.LinkQuality("lan", 0, ""))
    }

    @Test
    fun typedCharactersMapToMacKeys() {
        // Each pair is the key code followed by the shift flag; characters outside the table, such
        // as é or NUL, give null.
        assertEquals(0 to 0, MacKeyCodes.asciiToKeyAndShift('a'))
        assertEquals(0 to 1, MacKeyCodes.asciiToKeyAndShift('A'))
        assertEquals(44 to 1, MacKeyCodes.asciiToKeyAndShift('?'))
        assertEquals(29 to 0, MacKeyCodes.asciiToKeyAndShift('0'))
        assertNull(MacKeyCodes.asciiToKeyAndShift('é'))
        assertNull(MacKeyCodes.asciiToKeyAndShift('\u0000'))
    }
}
