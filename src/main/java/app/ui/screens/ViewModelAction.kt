/*
 * Dispatches one of eighteen small UI actions chosen by an integer kind, casting owner and value
 * to what that branch expects, so a mismatched pairing throws ClassCastException when invoked.
 * Most branches forward a selection to the view model or to a callback, copy text, or start an
 * activity, and then return Unit. The last branch instead builds and returns a name-to-index map
 * for a serial descriptor, which is why the return type is Any.
 */
package app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.prineren.remote.ui.screens.QrScannerActivity
import app.ui.effects.ThemeMode
import app.update.ReadyToInstall
import clipboard.ClipboardActions
import java.io.File
import java.net.URI
import kotlinx.serialization.descriptors.SerialDescriptor
import ren.onekb.openuu.AppLanguage
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.RemoteBezelMode
import ren.onekb.openuu.StreamQualityPreset
import ren.onekb.openuu.TouchMode

class ViewModelAction(
    private val owner: Any?,
    private val kind: Int,
    private val value: Any?
) : () -> Any {
    /**
     * Secondary constructor for the scan branch: the context goes into owner and the launcher into
     * value, with kind 12.
     */
    constructor(launcher: d.i_2<*, *>, context: Context) : this(context, 12, launcher)

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // Builds direct-connection proxy rules and copies them.
                val rules = mutableListOf(
                    "# Tally Direct Rules (Clash / Mihomo / Surge)",
                    "- PROCESS-NAME,Tally,DIRECT",
                    "- PROCESS-NAME,Tally.exe,DIRECT",
                    "- PROCESS-NAME,PrineRen,DIRECT",
                    "- PROCESS-NAME,PrineRen.exe,DIRECT",
                    "- PROCESS-NAME,PrineRenService.exe,DIRECT",
                    "- DOMAIN-SUFFIX,service.example,DIRECT",
                )
                // The insertion-ordered set keeps hosts in input order and detects repeats.
                val domains = LinkedHashSet<String>()
                ",".split(*charArrayOf()).forEach { raw ->
                    val trimmed = raw.trim()
                    // A malformed address makes URI throw, and runCatching turns that into null so
                    // the entry is skipped. Hosts are lowercased and stripped of trailing dots
                    // before they are compared.
                    val host = runCatching {
                        URI(trimmed).host?.lowercase()?.trimEnd('.')
                    }.getOrNull()
                    // add returns false for a host already seen, so no host yields two rules.
                    if (host.isNullOrEmpty() || host == "" || host.startsWith("") || !domains.add(host)) return@forEach
                    // Dotted numeric hosts become IP rules, everything else a domain rule.
                    val isIpv4 = host.split(*charArrayOf()).size == 4 && host.all { it in '0'..'9' || it == '.' }
                    // An IPv4 host becomes a single-address /32 rule marked no-resolve.
                    rules += if (isIpv4) "- IP-CIDR,$host/32,DIRECT,no-resolve" else "- DOMAIN,$host,DIRECT"
                }
                // Fixed domains are appended after the parsed ones.
                listOf("stun.miwifi.com", "", "stun.chat.bilibili.com", "stun.cloudflare.com").forEach { domain ->
                    rules += "- DOMAIN,$domain,DIRECT"
                }
                // The rules are copied one per line, with value serving as the result state.
                ClipboardActions.copyText(owner as Context, value as MutableState<String>, rules.joinToString("\n"))
            }
            1 -> {
                val file = (value as ReadyToInstall).apkFile
                (owner as (File) -> Unit)(file)
            }
            2 -> {
                val context = owner as Context
                val url = value as String
                runCatching {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity,
                    // and runCatching swallows any failure, such as no app being able to handle
                    // the URI.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            3 -> {
                (owner as OpenUUViewModel).openHostApp(value as RemoteAppSummary)
            }
            4 -> {
                (owner as OpenUUViewModel).setAppLanguage(value as AppLanguage)
            }
            5 -> {
                (owner as OpenUUViewModel).selectQuality(value as StreamQualityPreset)
            }
            6 -> {
                (owner as OpenUUViewModel).setTouchMode(value as TouchMode)
            }
            7 -> {
                (owner as OpenUUViewModel).setRemoteBezelMode(value as RemoteBezelMode)
            }
            8 -> {
                (owner as OpenUUViewModel).setThemeMode(value as ThemeMode)
            }
            9 -> {
                (owner as (ConnectionMode) -> Unit)(value as ConnectionMode)
            }
            10 -> {
                (owner as (DeviceBookEntry) -> Unit)(value as DeviceBookEntry)
            }
            11 -> {
                // The state is read at invoke time, so the callback gets the latest typed address.
                val address = (value as MutableState<String>).value
                (owner as (String) -> Unit)(address)
            }
            12 -> {
                // Builds an explicit intent for the QR scanner screen and passes it to the
                // launcher's v0.
                val intent = Intent(owner as Context, QrScannerActivity::class.java)
                (value as d.i_2<Any?, *>).v0(intent)
            }
            13 -> {
                // Copies the entry's id into the state.
                val id = (owner as DeviceBookEntry).id
                (value as MutableState<String>).value = id
            }
            // Runs the owner callback first, then the value callback.
            14 -> {
                (owner as () -> Unit)()
                (value as () -> Unit)()
            }
            15 -> {
                val summary = (value as PrineRenWatchTimelineItem).summary
                (owner as (String) -> Unit)(summary)
            }
            16 -> {
                // Sets the float value on owner to 1.0 and resets the state to a new e0.c_2 built
                // from 0.
                PairScanContent.setFloatValue(owner as M.c0_2, 1.0f)
                (value as MutableState<e0.c_2>).value = e0.c_2(0L)
            }
            else -> {
                // Maps every accepted element name (and its alternative names) to the element index.
                val result = LinkedHashMap<String, Int>()
                val json = value as r2.c_2
                val lowercaseEnabled = json.a.m
                val descriptor = owner as SerialDescriptor
                // Names are lowercased only when the flag read from json.a.m is set and the
                // descriptor kind equals o2.g_2.c.
                val ignoreCase = lowercaseEnabled && descriptor.kind == o2.g_2.c
                s2.m_2.k(descriptor, json)
                for (index in 0 until descriptor.elementsCount) {
                    // Names come from the single annotation of type r2.s_2 on that element; if
                    // there is none, or more than one, singleOrNull gives null and nothing is
                    // added.
                    val names = descriptor.getElementAnnotations(index).filterIsInstance<r2.s_2>().singleOrNull()?.names
                    if (names != null) {
                        for (name in names) {
                            // A later element with the same key overwrites an earlier one. With
                            // lowercasing on, names X and y on element 2 map x and y to 2.
                            result[if (ignoreCase) name.lowercase() else name] = index
                        }
                    }
                    // The element's own name is added only when lowercasing is on.
                    val alias = if (ignoreCase) descriptor.getElementName(index).lowercase() else null
                    if (alias != null) {
                        result[alias] = index
                    }
                }
                // An empty result is replaced by emptyMap.
                return if (result.isEmpty()) emptyMap<String, Int>() else result
            }
        }
        // Every branch except the last one falls through to here and returns Unit.
        return Unit
    }
}
