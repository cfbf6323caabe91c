/*
 * Exercises DeviceBookRepository on a temporary folder: merging entries that share a nine-digit
 * code, favourite-then-recency order, persistence, corrupt-file handling, syncing from trusted
 * peers, and the helpers for target input and tailnet addresses. Each test builds its own
 * repository on dir.root; a second repository on the same folder shows what was written to disk.
 */
package ren.onekb.openuu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DeviceBookTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun upsertMergesTheSameDeviceAndSortsFavoritesThenRecency() {
        val repo = DeviceBookRepository(dir.root)
        repo.upsert(DeviceBookEntry("a", "Studio Mac", "123-456-789", savedPin = "1111", lastConnectedMs = 50))
        repo.upsert(DeviceBookEntry("b", "beta", "10.0.0.2", lastConnectedMs = 10))
        repo.toggleFavorite("b")
        // Same nine-digit code under another id: merged into "a", user alias kept, blank pin keeps the saved one.
        val list = repo.upsert(DeviceBookEntry("new", "192.168.1.5", "123 456 789", lastConnectedMs = 99))
        // b comes first as a favourite even though a was connected more recently (99 against 10).
        assertEquals(listOf("b", "a"), list.map { it.id })
        val merged = list[1]
        assertEquals("Studio Mac", merged.alias)
        // The spaced input "123 456 789" is stored without spaces as both target and deviceCode.
        assertEquals("123456789", merged.target)
        assertEquals("123456789", merged.deviceCode)
        assertEquals("1111", merged.savedPin)
        assertEquals(99L, merged.lastConnectedMs)
        // A second repository reading the same folder gets the same list, so each upsert is saved.
        assertEquals(list, DeviceBookRepository(dir.root).loadAll())
        // Once both sides carry different remote ids, one code no longer joins them.
        repo.upsert(DeviceBookEntry("c", "x", "123456789", remoteDeviceId = "r2"))
        // A count of 3 means c joined a, which had no remote id, while d, with a different remote
        // id, was added.
        assertEquals(3, repo.upsert(DeviceBookEntry("d", "y", "123456789", remoteDeviceId = "r3")).size)
        // An unreadable book is moved aside, so the next save does not overwrite it.
        java.io.File(dir.root, "device_book.json").writeText("{broken")
        repo.upsert(DeviceBookEntry("e", "z", "10.0.0.3"))
        // The unreadable text is kept as device_book.json.corrupt.
        assertEquals("{broken", java.io.File(dir.root, "device_book.json.corrupt").readText())
    }

    @Test
    fun trustedPeersFillGapsOrAddEntriesWithTheirMode() {
        val repo = DeviceBookRepository(dir.root)
        repo.upsert(DeviceBookEntry("a", "10.0.0.9", "987654321"))
        // The first peer carries a's code in dashed form, so it fills a's gaps with alias, remote
        // id, tailnet address and time 500; the second, with no code or address, becomes a new
        // PRINEREN entry.
        val list = repo.syncFromTrustedPeers(
            listOf(
                TrustedPeer("dev-a", "Office PC", "", "", "987-654-321", "", "", 500, "100.101.1.2"),
                TrustedPeer("dev-t", "Laptop", "", "", "", "", "", 700, ""),
            ),
        )
        val office = list.single { it.id == "a" }
        assertEquals("Office PC", office.alias)
        assertEquals("dev-a", office.remoteDeviceId)
        assertEquals("100.101.1.2", office.tailscaleAddress)
        assertEquals(500L, office.lastConnectedMs)
        val laptop = list.single { it.remoteDeviceId == "dev-t" }
        assertEquals(ConnectionMode.PRINEREN, laptop.connectionMode)
        assertTrue(laptop.prineRenAvailable)
        val tailnet = repo.syncFromTrustedPeers(listOf(TrustedPeer("", "Tail", "", "", "", "", "100.64.0.7", 1))).single { it.alias == "Tail" }
        assertEquals(ConnectionMode.TAILSCALE, tailnet.connectionMode)
        assertFalse(tailnet.prineRenAvailable)
    }

    @Test
    fun tailscaleAddressesAndTargetInputAreRecognised() {
        assertTrue(looksLikeTailscaleAddress("100.100.1.2:39481"))
        assertFalse(looksLikeTailscaleAddress("100.128.0.1"))
        assertFalse(looksLikeTailscaleAddress("192.168.1.2"))
        // Digits are grouped in threes as typed, so seven digits give "123 456 7".
        assertEquals("123 456 7", DeviceBookRepository.formatTargetInput("1234567"))
        // Tabs are not taken as separators, so no code is extracted.
        assertEquals("", DeviceBookRepository.extractNineDigitCode("123\t456\t789"))
        // A stored entry with only an id and a tailnet target is read back in TAILSCALE mode with
        // that target.
        val fromJson = DeviceBookEntry.fromJson(org.json.JSONObject().put("id", "x").put("target", "100.90.0.1"))
        assertEquals(ConnectionMode.TAILSCALE, fromJson.connectionMode)
        assertEquals("100.90.0.1", fromJson.connectionTarget)
    }
}
