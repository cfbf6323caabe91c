/*
 * Keeps a device address book as a JSON array in one file under the given directory and serves it
 * as sorted lists of DeviceBookEntry. Every public mutator runs under one lock and does the same
 * cycle: loadAll reads and parses the file, the list is changed in memory, and saveAll sorts it,
 * rewrites the file and returns the sorted list. upsert and syncFromTrustedPeers decide whether an
 * incoming device is already in the book through matches, and fill in missing fields rather than
 * adding duplicates. The companion helpers normalize user-typed targets and nine-digit device
 * codes.
 */
package ren.onekb.openuu

import org.json.JSONArray
import java.io.File
import java.util.UUID

/**
 * 本地持久化通讯录，保存 alias -> 地址 + 已配对 PIN（可选）。
 */
class DeviceBookRepository(filesDir: File) {

    private val file = File(filesDir, "device_book.json")
    /**
     * Every public method takes this monitor, and some call other methods that take it again; JVM
     * monitors are reentrant, so the nested locking cannot deadlock on the same thread.
     */
    private val lock = Any()

    fun loadAll(): List<DeviceBookEntry> {
        synchronized(lock) {
            // A missing file is an empty book, not an error.
            if (!file.exists()) return emptyList()
            // Any read or parse failure, including a non-array top level, yields an empty list
            // instead of throwing.
            return try {
                val text = file.readText(Charsets.UTF_8)
                val arr = JSONArray(text)
                val list = buildList {
                    for (i in 0 until arr.length()) {
                        // Array elements that are not JSON objects are skipped.
                        val obj = arr.optJSONObject(i) ?: continue
                        add(DeviceBookEntry.fromJson(obj))
                    }
                }
                sortEntries(list)
            } catch (_: Throwable) {
                // The unreadable file is moved aside so a later save cannot overwrite its contents.
                runCatching { file.renameTo(File(file.parentFile, "${file.name}.corrupt")) }
                emptyList()
            }
        }
    }

    fun saveAll(entries: List<DeviceBookEntry>): List<DeviceBookEntry> {
        synchronized(lock) {
            // The sorted list is both what gets written and what is returned, so the file order
            // and the caller's view match.
            val sorted = sortEntries(entries)
            try {
                file.parentFile?.mkdirs()
                val arr = JSONArray()
                for (e in sorted) {
                    arr.put(e.toJson())
                }
                // The whole array is written to a sibling temp file first and then renamed over
                // the target, so a crash partway through writing leaves the old file intact when
                // the rename succeeds.
                val tmp = File(file.parentFile, "${file.name}.tmp")
                tmp.writeText(arr.toString(2), Charsets.UTF_8)
                if (!tmp.renameTo(file)) {
                    // rename 失败时直接写入目标文件，再删掉临时文件
                    file.writeText(arr.toString(2), Charsets.UTF_8)
                    tmp.delete()
                }
            } catch (_: Throwable) {
            }
            // The sorted list is returned even if writing threw, so callers see the intended state
            // whether or not it reached disk.
            return sorted
        }
    }

    /** 新增或合并单条；返回最新全量列表。 */
    fun upsert(entry: DeviceBookEntry): List<DeviceBookEntry> {
        synchronized(lock) {
            // Load, merge and save all happen inside one hold of the lock, so two concurrent
            // upserts cannot both read the old list and lose each other's entry.
            return saveAll(mergeEntry(loadAll(), entry))
        }
    }

    /**
     * 把本地「信任设备」同步进通讯录：
     * 已匹配的条目只补齐缺失字段并刷新 lastConnectedMs；
     * 未匹配且有连接地址的设备新建一条记录。
     */
    fun syncFromTrustedPeers(trustedPeers: List<TrustedPeer>): List<DeviceBookEntry> {
        synchronized(lock) {
            val current = loadAll().toMutableList()
            var changed = false
            for (peer in trustedPeers) {
                // Keeps only digits, so "123-456-789" becomes "123456789"; peerCode counts as a
                // device code only when exactly nine digits remain.
                val peerCode = peer.deviceCode.filter { c -> c.isDigit() }
                // A peer matches the first entry sharing a non-blank remote device id, a
                // nine-digit code, or a target equal to its lastTicket; blank peer values never
                // match, so they cannot join unrelated entries.
                val matchIdx = current.indexOfFirst { e ->
                    (peer.deviceId.isNotBlank() && e.remoteDeviceId == peer.deviceId) ||
                        (peerCode.length == 9 && e.deviceCode == peerCode) ||
                        (peer.lastTicket.isNotBlank() && e.target == peer.lastTicket)
                }
                if (matchIdx >= 0) {
                    // 已有：仅"补齐"更高价值的字段（不轻易覆盖用户别名）
                    var entry = current[matchIdx]
                    // The peer name replaces the alias only if the stored alias is a placeholder
                    // and the peer name is not one itself.
                    if (peer.deviceName.isNotBlank() && !isPlaceholderAlias(peer.deviceName) &&
                        isPlaceholderAlias(entry.alias)) {
                        entry = entry.copy(alias = peer.deviceName)
                        changed = true
                    }
                    if (entry.remoteDeviceId.isBlank() && peer.deviceId.isNotBlank()) {
                        entry = entry.copy(remoteDeviceId = peer.deviceId)
                        changed = true
                    }
                    if (entry.deviceCode.isBlank() && peerCode.length == 9) {
                        entry = entry.copy(deviceCode = peerCode)
                        changed = true
                    }
                    if (entry.tailscaleAddress.isBlank() && peer.lastTailscaleIp.isNotBlank()) {
                        entry = entry.copy(tailscaleAddress = peer.lastTailscaleIp)
                        changed = true
                    }
                    // The newer timestamp wins, so repeated syncs never move lastConnectedMs
                    // backwards.
                    if (peer.lastConnectedMs > entry.lastConnectedMs) {
                        entry = entry.copy(lastConnectedMs = peer.lastConnectedMs)
                        changed = true
                    }
                    current[matchIdx] = entry
                } else {
                    // A peer with no match and a blank connectTarget is skipped, because the entry
                    // would have nothing to connect to.
                    val target = peer.connectTarget
                    if (target.isNotBlank()) {
                        current.add(
                            DeviceBookEntry(
                                id = UUID.randomUUID().toString(),
                                alias = peer.deviceName.ifBlank { L10n.t("device.default_mac") },
                                target = target,
                                port = 39481,
                                savedPin = "",
                                favorite = false,
                                notes = "",
                                remoteDeviceId = peer.deviceId,
                                deviceCode = peerCode,
                                lastConnectedMs = peer.lastConnectedMs,
                                connectionMode = if (looksLikeTailscaleAddress(target))
                                    ConnectionMode.TAILSCALE
                                else
                                    ConnectionMode.PRINEREN,
                                prineRenAvailable = !looksLikeTailscaleAddress(target),
                                tailscaleAddress = peer.lastTailscaleIp,
                            ),
                        )
                        changed = true
                    }
                }
            }
            // The file is rewritten only when some field actually changed; otherwise the loaded
            // list is just re-sorted and returned.
            return if (changed) saveAll(current) else sortEntries(current)
        }
    }

    /** 空串、IPv4 地址（可带端口）或纯 9 位设备码都视为占位别名。 */
    private fun isPlaceholderAlias(alias: String): Boolean {
        val t = alias.trim()
        if (t.isEmpty()) return true
        val ipPrefix = t.substringBefore(':')
        val ipRegex = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
        if (ipRegex.matches(ipPrefix)) return true
        val digits = t.filter { it in '0'..'9' }
        // Accepts nine digits split only by whitespace, for example "123 456 789"; "123-456-789"
        // does not pass here because the hyphen fails the all-characters check.
        if (digits.length == 9 && t.all { it in '0'..'9' || it.isWhitespace() }) return true
        return false
    }

    fun toggleFavorite(id: String): List<DeviceBookEntry> {
        synchronized(lock) {
            // An unknown id leaves every entry unchanged, but the list is still saved and
            // returned.
            val next = loadAll().map { e ->
                if (e.id == id) e.copy(favorite = !e.favorite) else e
            }
            return saveAll(next)
        }
    }

    /** 按 id 删除；返回最新全量列表。 */
    fun delete(id: String): List<DeviceBookEntry> {
        synchronized(lock) {
            // Deleting an absent id is a no-op rewrite.
            val next = loadAll().filter { it.id != id }
            return saveAll(next)
        }
    }

    /** 用对端 modelName 自动更新"未命名"条目的真名（不会覆盖用户自定义名称）。 */
    fun updateAliasIfPlaceholder(id: String, remoteName: String): List<DeviceBookEntry> {
        synchronized(lock) {
            // A blank or placeholder remote name never replaces anything; the current list is
            // returned without writing.
            if (remoteName.isBlank() || isPlaceholderAlias(remoteName)) return loadAll()
            val current = loadAll().toMutableList()
            var updated = false
            val next = current.map { e ->
                if (e.id == id && isPlaceholderAlias(e.alias)) {
                    updated = true
                    e.copy(alias = remoteName.trim())
                } else {
                    e
                }
            }
            // Saves only if the target entry existed and still had a placeholder alias.
            return if (updated) saveAll(next) else sortEntries(next)
        }
    }

    // ---------------------------------------------------------
    //   幂等合并 + 地址清洗
    // ---------------------------------------------------------

    /**
     * 把一条新条目合并进现有列表，**对同一设备始终保留同一条记录**——
     * 保留原记录的 id、收藏与备注，用户起的别名不会被占位名覆盖，新条目没填 PIN 时沿用已保存的 PIN。
     */
    internal fun mergeEntry(
        current: List<DeviceBookEntry>,
        entry: DeviceBookEntry,
    ): List<DeviceBookEntry> {
        val safeTarget = sanitizeTargetForUse(entry.target)
        // Normalizes the incoming entry first: a blank id gets a random UUID, a blank alias falls
        // back to the cleaned target, and a blank device code is taken from the target when it is
        // a nine-digit code, for example "123 456 789" gives "123456789".
        val normalized = entry.copy(
            id = entry.id.ifBlank { UUID.randomUUID().toString() },
            target = safeTarget,
            alias = entry.alias.trim().ifBlank { safeTarget },
            deviceCode = entry.deviceCode.ifBlank { extractNineDigitCode(safeTarget) },
        )

        val index = current.indexOfFirst { matches(it, normalized) }
        val out = current.toMutableList()
        if (index >= 0) {
            val prev = out[index]
            // Fields the user owns (id, favorite, notes, a non-placeholder alias) come from the
            // stored record; for pin, code and remote id the new value wins unless it is blank,
            // and the later timestamp wins.
            out[index] = normalized.copy(
                id = prev.id,
                // 别名只在「还是占位名」时才被新条目覆盖，避免把用户亲手起的名字抹掉
                alias = prev.alias.takeUnless { isPlaceholderAlias(it) } ?: normalized.alias,
                savedPin = normalized.savedPin.ifBlank { prev.savedPin },
                favorite = prev.favorite,
                notes = prev.notes,
                deviceCode = normalized.deviceCode.ifBlank { prev.deviceCode },
                remoteDeviceId = normalized.remoteDeviceId.ifBlank { prev.remoteDeviceId },
                lastConnectedMs = maxOf(prev.lastConnectedMs, normalized.lastConnectedMs),
            )
        } else {
            out.add(normalized)
        }
        return out
    }

    /** 同一设备的判定：id 相同 / 远程设备码相同 / 设备码相同且至少一方没有远程码 / 连接地址相同。 */
    private fun matches(left: DeviceBookEntry, right: DeviceBookEntry): Boolean {
        // The existing entry is always passed as left and the normalized newcomer as right; only
        // left's target is sanitized here because right's was already sanitized in mergeEntry.
        if (left.id == right.id) return true
        if (left.remoteDeviceId.isNotBlank() && left.remoteDeviceId == right.remoteDeviceId) return true
        // A shared device code is ignored when both sides carry remote ids, because the remote-id
        // check above has already found those ids differ.
        if (left.deviceCode.isNotBlank() &&
            left.deviceCode == right.deviceCode &&
            (left.remoteDeviceId.isBlank() || right.remoteDeviceId.isBlank())
        ) return true
        return left.target.isNotBlank() &&
            sanitizeTargetForUse(left.target) == right.target &&
            left.port == right.port &&
            (left.remoteDeviceId.isBlank() || right.remoteDeviceId.isBlank())
    }

    /**
     * Favorites first, then most recently connected, then alias ignoring case; for example a
     * favorite connected last week sorts before a non-favorite connected today.
     */
    private fun sortEntries(entries: List<DeviceBookEntry>): List<DeviceBookEntry> {
        return entries.sortedWith(
            compareByDescending<DeviceBookEntry> { it.favorite }
                .thenByDescending { it.lastConnectedMs }
                .thenBy { it.alias.lowercase() },
        )
    }

    companion object {
        /**
         * 纯设备码（只含数字、空白、连字符）只保留数字；
         * 其它地址仅去掉空白，**IPv4 点号原样保留**。
         */
        fun sanitizeTargetForUse(raw: String): String {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return ""
            val looksLikeDeviceCode =
                trimmed.all { it in '0'..'9' || it.isWhitespace() || it == '-' }
            return if (looksLikeDeviceCode) trimmed.filter { it in '0'..'9' } else trimmed.filterNot { it.isWhitespace() }
        }

        fun extractNineDigitCode(raw: String): String {
            val trimmed = raw.trim()
            // Stricter than sanitizeTargetForUse: only the space character and hyphen are allowed,
            // so a code containing tabs yields "".
            val looksDeviceCode = trimmed.all { it.isDigit() || it == ' ' || it == '-' }
            if (!looksDeviceCode) return ""
            val digits = trimmed.filter { it.isDigit() }
            return if (digits.length == 9) digits else ""
        }

        /** 纯数字输入按每 3 位一组用空格分隔；其它内容去掉空白后返回。 */
        fun formatTargetInput(raw: String): String {
            if (raw.isEmpty()) return ""
            val t = raw.trim()
            if (t.isEmpty()) return ""
            val allowed = t.all { it in '0'..'9' || it.isWhitespace() }
            if (!allowed) {
                // Non-numeric input keeps its original form, including outer whitespace only if it
                // had no whitespace at all; otherwise all whitespace is removed.
                return if (raw.any { it.isWhitespace() }) raw.filterNot { it.isWhitespace() } else raw
            }
            val normalized = t.filter { it in '0'..'9' }
            if (normalized.isEmpty()) return ""
            // Groups from the left, so "1234567" becomes "123 456 7".
            return normalized.chunked(3).joinToString(" ")
        }

        /**
         * Only digits and whitespace qualify, so unlike sanitizeTargetForUse a hyphenated code is
         * not treated as code-like.
         */
        fun isDeviceCodeLike(raw: String): Boolean {
            val t = raw.trim()
            return t.isNotEmpty() && t.all { it in '0'..'9' || it.isWhitespace() }
        }
    }
}
