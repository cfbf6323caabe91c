/*
 * Builds the remote workbench interface: app avatars, candidate-window rows, alert and pin cards,
 * thumbnail cards, device and settings rows, captions and section titles, plus the workbench
 * screen that ties them to an OpenUUViewModel. Every UI function follows one order: it opens a
 * group with q.Y and a fixed key, folds each parameter into flags, then either calls q.Q() or
 * builds its body, and finally gives q.t()'s scope a restart object holding the same arguments and
 * the caller's changed value. workbenchScreen reads the view model's state holders and keeps its
 * own local states. It derives filtered and sorted lists, stores them in slots with q.g0, and
 * rebuilds them only when q.f or q.g returns true for an input or the slot still holds the M.l_2.a
 * sentinel. Those states and lists reach its tab content, candidate sheet and dialogs through
 * lambda holder objects, while decodeThumbnail memoizes a Base64 image decode the same way.
 */
package app.remote.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.layout.FillElement
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent
import app.ui.screens.ActionLambda
import app.ui.screens.ScreenContent as ColorSlotContent
import app.ui.screens.DelegateLambda
import app.ui.screens.PairScanContent
import app.ui.screens.PanelContentLambda as ThemedContent
import app.ui.transitions.TabTransitionSpec
import ren.onekb.openuu.ControlEvent
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.tr
import androidx.compose.ui.graphics.vector.ImageVector

// Frame-rate readouts such as "60 fps" are never shown as a card subtitle.
@JvmField
val FPS_PATTERN = Regex("^\\d+\\s*fps$")

/**
 * Shows either the decoded image clipped to a rounded shape or, when decoding yields nothing, a
 * box filled with accentSoft that holds the name's first letter in accent. Both the size and the
 * corner radius come from size: the corner is 26% of it and the letter 44% of it, so size 40 gives
 * a 10.4 corner and a 17.6 letter.
 */
fun appAvatar(imageBase64: String?, fallbackName: String, size: Float, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(-577305815)
    var flags = changed
    // Each parameter owns a three-bit field of flags, shifted three bits per parameter: bits 1-3,
    // then 4-6, then 7-9. A field is filled only when the caller left it at zero, with the higher
    // value (4, 32, 256) if the q.f or q.c call returns true and the lower one (2, 16, 128)
    // otherwise.
    if ((changed and 6) == 0) {
        flags = (if (q.f(imageBase64)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(fallbackName)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (q.c(size)) 256 else 128)
    }
    // 0x93 keeps bit 0 and the low bit of each field, and 146 is 2+16+128. The test therefore
    // passes only when every field holds its lower value and bit 0 is clear; if q.B() is also
    // true, q.Q() runs in place of the body. Example: flags 146 passes, but 150 (image field 4+2)
    // fails because 150 and 0x93 is 146 only when the image field is exactly 2.
    if ((flags and 0x93) == 146 && q.B()) {
        q.Q()
    } else {
        val colors = q.k(ThemeContent.LocalColors) as PrineRenColors
        // Only the imageBase64 field of flags (mask 0xe) is forwarded, so decodeThumbnail's own
        // input test sees the same 2 or 4 computed above.
        val image = decodeThumbnail(imageBase64, q, flags and 0xe)
        val modifier = Y.n_2.a
        if (image != null) {
            q.W(-283695897)
            // Image branch: the decoded image gets the fallbackName as its second argument, plus a
            // size modifier clipped by a rounded shape of size * 0.26. The fallbackName field of
            // flags is kept through the 0x70 mask.
            i0.f_2.I(
                image, fallbackName,
                G0.q_2.l(androidx.compose.foundation.layout.d_2.j(modifier, size), z.e_2.a(size * 0.26f)),
                v0.i_2.b, 0f, q, (flags and 0x70) or 0x6000, 232
            )
            q.p(false)
        } else {
            q.W(-283416091)
            // The fallback box uses the same size and rounded shape as the image branch, so both
            // variants occupy the same footprint.
            val boxModifier = androidx.compose.foundation.a_2.a(
                G0.q_2.l(androidx.compose.foundation.layout.d_2.j(modifier, size), z.e_2.a(size * 0.26f)),
                colors.accentSoft.value.toLong(), f0.N_2.a
            )
            val measurePolicy = t.o_2.e(Y.b_2.h, false)
            val hash = q.P
            val locals = q.m()
            val materialized = Y.a_2.d(q, boxModifier)
            val factory = x0.i_2.b
            // Node setup runs in a fixed order: q.a0(), then q.l(factory) when q.O is true or
            // q.j0() otherwise, then the measure policy, the locals and the hash (written only
            // when q.O is true or the stored value differs), and last the materialized modifier.
            // The same sequence repeats for every box, row and column in this file.
            q.a0()
            if (q.O) {
                q.l(factory)
            } else {
                q.j0()
            }
            M.d_2.X(q, x0.i_2.e, measurePolicy)
            M.d_2.X(q, x0.i_2.d, locals)
            val setHash = x0.i_2.f
            if (q.O || q.L() != hash) {
                A.c0_2.q(hash, q, hash, setHash)
            }
            M.d_2.X(q, x0.i_2.c, materialized)
            val upper = fallbackName.take(1).uppercase()
            // An empty name falls back to "A". For example, "mail" shows "M" and "" shows "A"; a
            // name starting with a space shows a space, because its length is still 1.
            val initial = if (upper.length == 0) "A" else upper
            val fontSize = G0.q_2.h0(0.44f * size, 4294967296L)
            I.S1_2.b(
                initial, null, colors.accent.value.toLong(), fontSize, null, L0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, q, 196608, 0, 131026
            )
            // q.p(true) closes the box node, and the following q.p(false) closes the group opened
            // by q.W(-283416091).
            q.p(true)
            q.p(false)
        }
    }
    // The restart object keeps the caller's original changed value, not the computed flags.
    q.t()?.let { scope -> scope.d = FloatArgComposeAction(imageBase64, fallbackName, size, changed) }
}

/**
 * Wraps a candidate window in a clickable card with a 12-unit corner, filled with pinColors.card,
 * whose inner content is a CandidateWindowWrapper holding the window, the colours, the fallback
 * icon and the window count. enabled and onClick go straight to the card.
 */
fun candidateWindowRow(
    window: PrineRenCandidateWindow,
    windowCount: Int,
    fallbackIcon: String,
    enabled: Boolean,
    onClick: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val textComposer = composer as M.q_2
    textComposer.Y(1379837800)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (textComposer.f(window)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (textComposer.d(windowCount)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (textComposer.f(fallbackIcon)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        flags = flags or (if (textComposer.g(enabled)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        flags = flags or (if (textComposer.h(onClick)) 16384 else 8192)
    }
    // 0x2493 keeps bit 0 and the low bit of all five fields; 9362 is 2+16+128+1024+8192, which
    // requires every field to hold its lower value.
    if ((flags and 0x2493) == 9362 && textComposer.B()) {
        textComposer.Q()
    } else {
        val pinColors = textComposer.k(ThemeContent.LocalColors) as PrineRenColors
        val cardColor: Long = pinColors.card.value.toLong()
        I.K1_2.b(
            onClick, null, enabled, z.e_2.a(12f), cardColor, 0L, 0f, null, null,
            U.f_2.b(1022121011, PinCardContent(window, pinColors, fallbackIcon, windowCount), textComposer),
            textComposer, ((flags shr 12) and 0xe) or ((flags shr 3) and 0x380), 994
        )
    }
    // The restart holder receives the unchanged arguments and the caller's changed value, so a
    // later pass can call this function again with them.
    textComposer.t()?.let { scope ->
        scope.d = CandidateWindowWrapper(window, windowCount, fallbackIcon, enabled, onClick as S1.a_2, changed)
    }
}

/**
 * Draws a full-width surface with a 10-unit corner, the surface colour and a 1-unit outline
 * border, whose content is SeparatorContent built from the colours and the enabled flag.
 */
fun separatorLine(enabled: Boolean, colors: PrineRenColors, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(297063640)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.g(enabled)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(colors)) 32 else 16)
    }
    // 0x13 covers bit 0 and the low bits of the two fields, and 18 is 2+16.
    if ((flags and 0x13) == 18 && q.B()) {
        q.Q()
    } else {
        val shape = z.e_2.a(10f)
        val border = i0.f_2.E(1f, colors.outline.value.toLong())
        val fill: FillElement = androidx.compose.foundation.layout.d_2.a
        val content = U.f_2.b(928272989, SeparatorContent(0, colors, enabled), q)
        I.K1_2.a(fill, shape, colors.surface.value.toLong(), 0L, 0f, 0f, border, content, q, 12582918, 56)
    }
    q.t()?.let { scope -> scope.d = ComposeDispatchLambda(enabled, colors, changed) }
}

/**
 * Draws a surface with a 16-unit corner and a 1-unit outline border around PinActionContent, which
 * holds enabled, the colours and onClick; the click handler lives inside that content, not on the
 * surface.
 */
fun pinActionRow(
    enabled: Boolean,
    colors: PrineRenColors,
    onClick: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val q = composer as M.q_2
    q.Y(-1072009095)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.g(enabled)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(colors)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (q.h(onClick)) 256 else 128)
    }
    if ((flags and 0x93) == 146 && q.B()) {
        q.Q()
    } else {
        val shape = z.e_2.a(16f)
        val border = i0.f_2.E(1f, colors.outline.value.toLong())
        val modifier = androidx.compose.foundation.layout.a_2.p(
            androidx.compose.foundation.layout.d_2.a, 0f, 8f, 0f, 0f, 13
        )
        // The content holder is keyed by a fixed group key, so the same lambda slot is reused on
        // every pass.
        val content = U.f_2.b(-299516460, PinActionContent(enabled, colors, onClick), q)
        I.K1_2.a(modifier, shape, colors.surface.value.toLong(), 0L, 0f, 0f, border, content, q, 12582918, 56)
    }
    q.t()?.let { scope -> scope.d = ActionLambda(enabled, colors, onClick, changed) }
}

/**
 * Draws one alert item as a card. The title line falls back to the event title when the app name
 * is blank, the meta line joins the event title and the time, and the palette switches to the
 * danger colours for severe items. onClick, onToggle and onClear are forwarded untouched into
 * PinCardContent2.
 */
fun pinCard(
    item: GroupedAlertItem,
    label: String,
    enabled: Boolean,
    colors: PrineRenColors,
    onClick: () -> Unit,
    onToggle: () -> Unit,
    onClear: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val q = composer as M.q_2
    q.Y(628993317)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.h(item)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(label)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (q.g(enabled)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        flags = flags or (if (q.f(colors)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        flags = flags or (if (q.h(onClick)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        flags = flags or (if (q.h(onToggle)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        flags = flags or (if (q.h(onClear)) 1048576 else 524288)
    }
    // 0x92493 spans bit 0 and the low bits of all seven fields, and 599186 is the sum of their
    // lower values, 2+16+128+1024+8192+65536+524288.
    if ((flags and 0x92493) == 599186 && q.B()) {
        q.Q()
    } else {
        val pin = item.primaryPin
        val rawAppName = pin.appName
        // A blank app name is replaced by the summary title, so the card never shows an empty
        // heading when a title exists.
        val appName = if (rawAppName.isBlank()) pin.title else rawAppName
        var eventTitle = pin.title.trim()
        // The trimmed title is compared with the untrimmed appName. When appName was taken from
        // the title, " Mail " trims to "Mail", which differs and is kept.
        if (eventTitle == appName) {
            eventTitle = ""
        }
        val timeText = item.latestEntry?.timeText
        // Blank pieces are dropped before joining, so a missing time gives the title alone and no
        // stray separator. Example: title "New mail" and time "9:41" give "New mail · 9:41"; title
        // equal to the app name and time "9:41" give "9:41".
        val metaPieces = listOf(eventTitle, timeText ?: "")
            .filter { fragment -> !fragment.isBlank() }
            .joinToString(" · ")
        val severity = item.highestSeverity
        // Only "critical" and "warning" switch to the danger palette; any other severity uses the
        // accent palette.
        val severe = severity == "critical" || severity == "warning"
        val accent = colors.accent
        val danger = colors.danger
        val foreground = if (severe) danger else accent
        val cardBackground = if (severe) colors.dangerSoft else colors.accentSoft
        val shape = z.e_2.a(14f)
        // The border colour comes from f0.u_2.b applied to danger with 0.35 or to accent with
        // 0.28, matching the chosen palette.
        val border = i0.f_2.E(1f, if (severe) f0.u_2.b(0.35f, danger) else f0.u_2.b(0.28f, accent))
        // Dark themes get a 0 elevation value and light themes 1.5.
        val elevation = if (colors.isDark) 0f else 1.5f
        val fill: FillElement = androidx.compose.foundation.layout.d_2.a
        val content = U.f_2.b(
            -130690240,
            PinCardContent2(
                onClick, colors, pin, label, appName, onToggle, metaPieces, item, cardBackground,
                foreground, enabled, onClear
            ),
            q
        )
        I.K1_2.a(fill, shape, colors.surface.value.toLong(), 0L, 0f, elevation, border, content, q, 12582918, 24)
    }
    // The restart holder carries all seven arguments in the same order as the signature.
    q.t()?.let { scope ->
        scope.d = TimelineItemComposable(item, label, enabled, colors, onClick, onToggle, onClear, changed)
    }
}

/**
 * Assembles the whole workbench. It collects the view model's streams, keeps local states for the
 * app search, the selected tab, the candidate sheet, the confirm dialog and the host id prompt,
 * and derives the filtered lists. It then lays out a background box with a column holding the
 * animated tab content and a bottom bar of four tabs. The candidate sheet and the two dialogs are
 * added after that column closes.
 */
fun workbenchScreen(model: OpenUUViewModel, enabled: Boolean, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(1792354841)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.h(model)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.g(enabled)) 32 else 16)
    }
    // This test is the inverse of the other functions' test: the body runs unless both the flag
    // test and q.B() hold, and q.Q() sits in the else at the end.
    if ((flags and 0x13) != 18 || !q.B()) {
        val pinColors = q.k(ThemeContent.LocalColors) as PrineRenColors
        val hostName = M.d_2.x(model.hostName, q)
        val linkQuality = M.d_2.x(model.linkQuality, q)
        val allowControl = M.d_2.x(model.allowControl, q)
        val searchQuery = M.d_2.x(model.searchQuery, q)
        q.W(764723040)
        // Create-once slot: when q.L() returns the M.l_2.a sentinel, a new DefaultStateProvider is
        // stored with q.g0, and later passes read the stored one back. Every local state here is
        // set up this way.
        var appSearchInit = q.L()
        val ordering = M.l_2.a
        if (appSearchInit === ordering) {
            appSearchInit = DefaultStateProvider(0)
            q.g0(appSearchInit)
        }
        q.p(false)
        val appSearch = G0.q_2.i0(arrayOf<Any>(), null, appSearchInit as Function0<*>, q, 3072, 6) as M.f0_2<String>
        val watchedPins = M.d_2.x(model.watchedPins, q)
        val follows = M.d_2.x(model.follows, q)
        // A null follows list is treated as empty before filtering each follow with
        // FollowStatus.matches on the current search text.
        val filteredFollows = ((follows.value as List<FollowStatus>?) ?: emptyList())
            .filter { follow -> follow.matches(searchQuery.value as String) }
        val remoteApps = M.d_2.x(model.remoteApps, q)
        val appSearchKeys = arrayOf<Any?>(appSearch.value as String)
        q.W(764733946)
        // The StateUpdateAction for installedExpanded is rebuilt whenever q.f(appSearch) is true, and
        // the key array given to i0 carries the current app search text.
        val appSearchChanged = q.f(appSearch)
        var installedExpandedInit = q.L()
        if (appSearchChanged || installedExpandedInit === ordering) {
            installedExpandedInit = StateUpdateAction(appSearch, 7)
            q.g0(installedExpandedInit)
        }
        q.p(false)
        val installedExpanded = G0.q_2.i0(appSearchKeys, null, installedExpandedInit as Function0<*>, q, 0, 6) as M.f0_2<*>
        val appList = remoteApps.value as List<RemoteAppSummary>
        val controlAllowed = allowControl.value as Boolean
        val appQuery = appSearch.value as String
        q.W(764736631)
        // Boolean or does not short-circuit, so q.f, q.g and q.f are all called on every pass,
        // whatever the earlier results.
        val appsChanged = q.f(appList) or q.g(controlAllowed) or q.f(appQuery)
        var visibleAppsCache = q.L()
        if (appsChanged || visibleAppsCache === ordering) {
            val query = (appSearch.value as String).trim()
            // Without control permission, apps with no windows are hidden whatever the query.
            // Otherwise an app is kept on an empty query, or when its name, its bundleId or any
            // window title contains the query, ignoring case. Example: query "term" keeps
            // "Terminal" and also an app with a window titled "Terminal".
            visibleAppsCache = (remoteApps.value as List<RemoteAppSummary>).filter { summary ->
                if (!(allowControl.value as Boolean) && summary.windows.isEmpty()) {
                    false
                } else {
                    query.length == 0 || summary.name.contains(query, true) ||
                        summary.bundleId.contains(query, true) ||
                        summary.windows.any { window -> window.title.contains(query, true) }
                }
            }
            q.g0(visibleAppsCache)
        }
        val visibleApps = visibleAppsCache as List<RemoteAppSummary>
        q.p(false)
        val pinList = watchedPins.value as List<CompanionPinSummary>
        q.W(764747863)
        val pinsChanged = q.f(pinList)
        var bundlesCache = q.L()
        if (pinsChanged || bundlesCache === ordering) {
            // Bundle IDs are lowercased before going into the set, so lookups against it must
            // lowercase as well.
            bundlesCache = (watchedPins.value as List<CompanionPinSummary>)
                .map { pin -> pin.bundleID.lowercase() }
                .toSet()
            q.g0(bundlesCache)
        }
        val selectedBundles = bundlesCache as Set<String>
        q.p(false)
        val thumbnailCache = M.d_2.x(model.pinThumbnails, q)
        val focusRules = M.d_2.x(model.watchRules, q)
        val hostBook = M.d_2.x(model.deviceBook, q)
        val privacyCurtainEnabled = M.d_2.x(model.privacyCurtainEnabled, q)
        val privacyLockOnExit = M.d_2.x(model.privacyLockOnExit, q)
        val candidateWindows = M.d_2.x(model.candidateWindows, q)
        val loadingCandidates = M.d_2.x(model.isLoadingCandidates, q)
        val hostScreenLocked = M.d_2.x(model.hostScreenLocked, q)
        val keepAwakeMode = M.d_2.x(model.keepAwakeActive, q)
        q.W(764771606)
        var selectedTabInit = q.L()
        if (selectedTabInit === ordering) {
            selectedTabInit = DefaultStateProvider(3)
            q.g0(selectedTabInit)
        }
        q.p(false)
        val selectedTab = G0.q_2.i0(arrayOf<Any>(), null, selectedTabInit as Function0<*>, q, 3072, 6) as M.f0_2<WorkbenchTab>
        q.W(764774435)
        var showCandidatesInit = q.L()
        if (showCandidatesInit === ordering) {
            showCandidatesInit = DefaultStateProvider(4)
            q.g0(showCandidatesInit)
        }
        q.p(false)
        val showCandidates = G0.q_2.i0(arrayOf<Any>(), null, showCandidatesInit as Function0<*>, q, 3072, 6) as M.f0_2<Boolean>
        q.W(764776867)
        var confirmDialogInit = q.L()
        if (confirmDialogInit === ordering) {
            confirmDialogInit = DefaultStateProvider(1)
            q.g0(confirmDialogInit)
        }
        q.p(false)
        val confirmDialog = G0.q_2.i0(arrayOf<Any>(), null, confirmDialogInit as Function0<*>, q, 3072, 6) as M.f0_2<Boolean>
        q.W(764778484)
        var hostPromptSlot = q.L()
        if (hostPromptSlot === ordering) {
            // The host id prompt starts as null, and while it stays null no device book entry with
            // a non-null id matches below.
            hostPromptSlot = M.d_2.P(null, M.X_2.i)
            q.g0(hostPromptSlot)
        }
        val hostIdentityPrompt = hostPromptSlot as M.f0_2<String?>
        q.p(false)
        // The device dialog appears only while the prompt holds an id found in the device book; an
        // unknown id shows nothing.
        val selectedHostRecord = (hostBook.value as List<DeviceBookEntry>)
            .firstOrNull { host -> host.id == hostIdentityPrompt.value as String? }
        q.W(764782037)
        if (selectedHostRecord != null) {
            q.W(941694336)
            var dismissHostPrompt = q.L()
            if (dismissHostPrompt === ordering) {
                // Dismissing goes through StateUpdateAction with code 0 on the prompt state,
                // created once and reused.
                dismissHostPrompt = StateUpdateAction(hostIdentityPrompt, 0)
                q.g0(dismissHostPrompt)
            }
            q.p(false)
            I.o0_2.a(
                dismissHostPrompt as Function0<*>,
                U.f_2.b(-639210125, ScreenContentLambda(model, selectedHostRecord, hostIdentityPrompt, 0), q), null,
                U.f_2.b(1870353909, PairScanContent(hostIdentityPrompt, 1), q), null,
                U.f_2.b(84950647, DeviceTitleContent(selectedHostRecord, 0), q),
                ThemeLambdas.deviceDialogText, null, 0L, 0L, 0L, 0L, 0f, null, q, 1772598, 0, 16276
            )
        }
        q.p(false)
        q.W(764801587)
        // ToggleStateAction reads both the tab and the dialog state. It is rebuilt when q.f
        // reports true for either, then passed to G0.q_2.a with the enabled field moved from bits
        // 4-6 to bits 1-3.
        val backActionChanged = q.f(selectedTab) or q.f(confirmDialog)
        var backAction = q.L()
        if (backActionChanged || backAction === ordering) {
            backAction = ToggleStateAction(selectedTab, confirmDialog, 0)
            q.g0(backAction)
        }
        q.p(false)
        G0.q_2.a(enabled, backAction as Function0<*>, q, (flags shr 3) and 0xe, 0)
        val pinsForSearch = watchedPins.value as List<CompanionPinSummary>
        val queryValue = searchQuery.value as String
        q.W(764807014)
        val searchInputsChanged = q.f(pinsForSearch) or q.f(queryValue)
        var filteredPinsCache = q.L()
        if (searchInputsChanged || filteredPinsCache === ordering) {
            // The search is trimmed and lowercased. An empty query returns the watched list
            // itself; otherwise a pin stays when its app name, title or bundle ID contains the
            // query. Example: " Slack " becomes "slack" and matches bundle "com.Slack.app".
            val query = (searchQuery.value as String).trim().lowercase()
            filteredPinsCache = if (query.length == 0) {
                watchedPins.value as List<CompanionPinSummary>
            } else {
                (watchedPins.value as List<CompanionPinSummary>).filter { pin ->
                    pin.appName.lowercase().contains(query) ||
                        pin.title.lowercase().contains(query) ||
                        pin.bundleID.lowercase().contains(query)
                }
            }
            q.g0(filteredPinsCache)
        }
        val filteredPins = filteredPinsCache as List<CompanionPinSummary>
        q.p(false)
        val appsForSort = remoteApps.value as List<RemoteAppSummary>
        val rulesForSort = focusRules.value as Map<*, *>
        q.W(764820674)
        val filteredPinsChanged = q.f(filteredPins)
        // The sort cache depends on the remote apps, the filtered pins and the watch rules, so a
        // change to any of the three rebuilds it.
        val sortInputsChanged = q.f(appsForSort) or filteredPinsChanged or q.f(rulesForSort)
        var sortedPinsCache = q.L()
        if (sortInputsChanged || sortedPinsCache === ordering) {
            // One pin per app: the one on the app's preferred window, else the first.
            val representatives = filteredPins.groupBy { pin ->
                val bundleKey = pin.bundleID.lowercase()
                // Pins with a blank bundle ID are grouped by their own id, so they never merge
                // with each other.
                if (bundleKey.isBlank()) pin.id else bundleKey
            }.values.map { group ->
                val option = (remoteApps.value as List<RemoteAppSummary>).firstOrNull { app ->
                    app.bundleId.equals(group.first().bundleID, ignoreCase = true)
                }
                // The preferred window is looked up only when a remote app shares the group's
                // bundle ID, comparing case-insensitively against the first pin's bundle ID.
                val preferred: Int? = if (option != null) model.preferredWindow(option) else null
                // With no matching app, preferred is null, so a pin whose windowId is null wins.
                // Otherwise the pin whose windowId converts to preferred is taken, and failing
                // both the first pin.
                group.firstOrNull { pin -> pin.windowId?.toInt() == preferred } ?: group.first()
            }
            // Each representative is paired with its position before sorting, and the outer
            // comparator wraps one built from focusRules. Only the pins themselves survive the
            // final map.
            sortedPinsCache = representatives.withIndex()
                .sortedWith(PinnedSummaryComparator(1, PinnedSummaryComparator(0, focusRules)))
                .map { indexed -> indexed.value }
            q.g0(sortedPinsCache)
        }
        val sortedPins = sortedPinsCache as List<CompanionPinSummary>
        q.p(false)
        q.W(764850326)
        // The link mode is lowercased first, so "LAN" and "lan" give the same label.
        val latestLink = (linkQuality.value as ControlEvent.LinkQuality).linkMode.lowercase()
        val linkLabel: String
        when (latestLink) {
            "wan_relay" -> {
                q.W(941767001)
                linkLabel = tr("link.relay", arrayOf(), q, 6)
                q.p(false)
            }
            "tailscale" -> {
                q.W(941765181)
                linkLabel = tr("link.tailscale", arrayOf(), q, 6)
                q.p(false)
            }
            "lan" -> {
                q.W(941763831)
                linkLabel = tr("link.lan", arrayOf(), q, 6)
                q.p(false)
            }
            "relay" -> {
                q.W(941767001)
                linkLabel = tr("link.relay", arrayOf(), q, 6)
                q.p(false)
            }
            else -> {
                // Any link mode not listed above, including an empty one, shows the link.p2p text.
                q.W(941768183)
                linkLabel = tr("link.p2p", arrayOf(), q, 6)
                q.p(false)
            }
        }
        // A round trip of zero or less adds nothing, while 42 adds " 42ms". The status therefore
        // reads as the link label, then the optional round trip, then the optional read-only text,
        // for example "<lan text> 42ms".
        val rttSuffix = if ((linkQuality.value as ControlEvent.LinkQuality).rttMs > 0) {
            " " + (linkQuality.value as ControlEvent.LinkQuality).rttMs + "ms"
        } else {
            ""
        }
        q.W(764860992)
        // The read-only text is appended only when control is not allowed.
        val modeSuffix = if (!(allowControl.value as Boolean)) " " + tr("common.readonly", arrayOf(), q, 6) else ""
        q.p(false)
        val workbenchStatus = linkLabel + rttSuffix + modeSuffix
        q.p(false)
        val pinsForBadge = watchedPins.value as List<CompanionPinSummary>
        // The watch tab badge lights when any pin has unread alerts or its watch rule's live bot
        // has a non-empty pending list; a missing rule, live or bot counts as no pending.
        val hasPendingAlerts = pinsForBadge.any { pin ->
            pin.unreadAlertCount > 0 ||
                !(focusRules.value as Map<String, PrineRenWatchRuleState>)[pin.id]?.live?.bot?.pending.isNullOrEmpty()
        }
        val fillSize: FillElement = androidx.compose.foundation.layout.d_2.c
        // The root box fills the whole screen on the theme background, and the tab column and
        // bottom bar live inside it.
        val rootModifier = androidx.compose.foundation.a_2.a(fillSize, pinColors.background.value.toLong(), f0.N_2.a)
        val rootPolicy = t.o_2.e(Y.b_2.d, false)
        val rootHash = q.P
        val rootLocals = q.m()
        val rootMaterialized = Y.a_2.d(q, rootModifier)
        val nodeFactory = x0.i_2.b
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        val setMeasurePolicy = x0.i_2.e
        M.d_2.X(q, setMeasurePolicy, rootPolicy)
        val setLocals = x0.i_2.d
        M.d_2.X(q, setLocals, rootLocals)
        val setHash = x0.i_2.f
        if (q.O || q.L() != rootHash) {
            A.c0_2.q(rootHash, q, rootHash, setHash)
        }
        val setModifier = x0.i_2.c
        M.d_2.X(q, setModifier, rootMaterialized)
        // This call receives the full-size modifier and the theme's isDark flag before the column
        // is opened.
        U1.a_2.a(fillSize, pinColors.isDark, q, 6)
        val columnModifier = t.c_2.h(fillSize)
        val columnPolicy = t.u_2.a(t.j_2.c, Y.b_2.p, q, 0)
        val columnHash = q.P
        val columnLocals = q.m()
        val columnMaterialized = Y.a_2.d(q, columnModifier)
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        M.d_2.X(q, setMeasurePolicy, columnPolicy)
        M.d_2.X(q, setLocals, columnLocals)
        if (q.O || q.L() != columnHash) {
            A.c0_2.q(columnHash, q, columnHash, setHash)
        }
        M.d_2.X(q, setModifier, columnMaterialized)
        val currentTab = selectedTab.value as WorkbenchTab
        val tabModifier = t.x_2.a().j(androidx.compose.foundation.layout.d_2.a)
        q.W(-1214874259)
        var transitionSpec = q.L()
        // The transition spec is created once with TabTransitionSpec(7) and reused, so tab changes
        // do not rebuild it.
        if (transitionSpec === ordering) {
            transitionSpec = TabTransitionSpec(7)
            q.g0(transitionSpec)
        }
        q.p(false)
        // The animated content is keyed on the current tab. HomeTabContent receives every state
        // holder and derived list, so all tab bodies read the same sources as the badge and the
        // sheet.
        i0.f_2.C(
            currentTab, tabModifier, transitionSpec as Function1<*, *>, null, "Workbench tab", null,
            U.f_2.b(
                -1820055911,
                HomeTabContent(
                    model, workbenchStatus, pinColors, confirmDialog, hostBook, searchQuery, filteredPins,
                    focusRules, allowControl, follows, remoteApps, filteredFollows, sortedPins, selectedTab,
                    thumbnailCache, hostName, linkQuality, privacyCurtainEnabled, hostScreenLocked, hostIdentityPrompt,
                    showCandidates, appSearch, visibleApps, installedExpanded, selectedBundles, keepAwakeMode, privacyLockOnExit
                ),
                q
            ),
            q, 1597824, 40
        )
        val homeTabTitle = tr("workspace.focus", arrayOf(), q, 6)
        val watchIcon: l0.f_2
        // The selected watch tab uses p0.c_2.t(). The unselected one uses the
        // "Rounded.NotificationsNone" vector, built on first need and kept in the shared field
        // U1.a_2.l, so later passes and other callers reuse the same instance.
        if ((selectedTab.value as WorkbenchTab) == WorkbenchTab.WATCH) {
            watchIcon = p0.c_2.t() as l0.f_2
        } else {
            var cachedIcon = U1.a_2.l
            if (cachedIcon == null) {
                val builder = l0.e_2("Rounded.NotificationsNone", 24f, 24f, 24f, 24f, 0L, 0, false, 96)
                val fill = f0.V_2(f0.u_2.b)
                val path = M.X0_2(1)
                path.i(19.29f, 17.29f)
                path.g(18.0f, 16.0f)
                path.m(-5.0f)
                path.d(0.0f, -3.07f, -1.64f, -5.64f, -4.5f, -6.32f)
                path.g(13.5f, 4.0f)
                path.d(0.0f, -0.83f, -0.67f, -1.5f, -1.5f, -1.5f)
                path.k(-1.5f, 0.67f, -1.5f, 1.5f)
                path.m(0.68f)
                path.c(7.63f, 5.36f, 6.0f, 7.92f, 6.0f, 11.0f)
                path.m(5.0f)
                path.h(-1.29f, 1.29f)
                path.d(-0.63f, 0.63f, -0.19f, 1.71f, 0.7f, 1.71f)
                path.f(13.17f)
                path.d(0.9f, 0.0f, 1.34f, -1.08f, 0.71f, -1.71f)
                path.b()
                path.i(16.0f, 17.0f)
                path.g(8.0f, 17.0f)
                path.m(-6.0f)
                path.d(0.0f, -2.48f, 1.51f, -4.5f, 4.0f, -4.5f)
                path.k(4.0f, 2.02f, 4.0f, 4.5f)
                path.m(6.0f)
                path.b()
                path.i(12.0f, 22.0f)
                path.d(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.f(-4.0f)
                path.d(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f)
                path.b()
                l0.e_2.a(builder, path.d, fill)
                cachedIcon = builder.b()
                U1.a_2.l = cachedIcon
            }
            watchIcon = cachedIcon
        }
        val watchActive = (selectedTab.value as WorkbenchTab) == WorkbenchTab.WATCH
        q.W(-1213844432)
        val watchTabChanged = q.f(selectedTab)
        // Each tab's click lambda is a StateUpdateAction on the selected tab state, with codes 1
        // to 4 for watch, pins, devices and settings. Each is rebuilt only when q.f(selectedTab)
        // is true.
        var selectWatch = q.L()
        if (watchTabChanged || selectWatch === ordering) {
            selectWatch = StateUpdateAction(selectedTab, 1)
            q.g0(selectWatch)
        }
        q.p(false)
        val watchTab = NavTabItem(homeTabTitle, watchIcon as ImageVector, watchActive, hasPendingAlerts, selectWatch as () -> Unit)
        val pinsTitle = tr("wb.tab_pins", arrayOf(), q, 6)
        val pinsIcon = a.a_2.q()
        val pinsActive = (selectedTab.value as WorkbenchTab) == WorkbenchTab.APPS
        q.W(-1213835089)
        val pinsTabChanged = q.f(selectedTab)
        var selectPins = q.L()
        if (pinsTabChanged || selectPins === ordering) {
            selectPins = StateUpdateAction(selectedTab, 2)
            q.g0(selectPins)
        }
        q.p(false)
        // Only the watch tab shows a badge; the other three pass false.
        val pinsTab = NavTabItem(pinsTitle, pinsIcon as ImageVector, pinsActive, false, selectPins as () -> Unit)
        val devicesTitle = tr("wb.tab_devices", arrayOf(), q, 6)
        val devicesIcon = a.a_2.p()
        val devicesActive = (selectedTab.value as WorkbenchTab) == WorkbenchTab.DEVICE
        q.W(-1213825551)
        val devicesTabChanged = q.f(selectedTab)
        var selectDevices = q.L()
        if (devicesTabChanged || selectDevices === ordering) {
            selectDevices = StateUpdateAction(selectedTab, 3)
            q.g0(selectDevices)
        }
        q.p(false)
        val devicesTab = NavTabItem(devicesTitle, devicesIcon as ImageVector, devicesActive, false, selectDevices as () -> Unit)
        val settingsTitle = tr("wb.tab_settings", arrayOf(), q, 6)
        val settingsIcon = a.a_2.u()
        val settingsActive = (selectedTab.value as WorkbenchTab) == WorkbenchTab.SETTINGS
        q.W(-1213815917)
        val settingsTabChanged = q.f(selectedTab)
        var selectSettings = q.L()
        if (settingsTabChanged || selectSettings === ordering) {
            selectSettings = StateUpdateAction(selectedTab, 4)
            q.g0(selectSettings)
        }
        q.p(false)
        // The bottom bar order is fixed: watch, pins, devices, settings.
        U1.a_2.b(
            listOf(
                watchTab, pinsTab, devicesTab,
                NavTabItem(settingsTitle, settingsIcon as ImageVector, settingsActive, false, selectSettings as () -> Unit)
            ),
            pinColors, q, 0
        )
        // These two closes end the column and then the root box, so the sheet and dialogs below
        // are added outside the tab layout.
        q.p(true)
        q.p(true)
        // This group is opened whether or not the sheet shows and is closed after the if, which
        // keeps the calls balanced on both paths.
        q.W(765946911)
        if (showCandidates.value as Boolean) {
            val sheetState = I.T0_2.f(true, q, 6, 2)
            q.W(765946976)
            var candidateQueryInit = q.L()
            if (candidateQueryInit === ordering) {
                candidateQueryInit = DefaultStateProvider(2)
                q.g0(candidateQueryInit)
            }
            q.p(false)
            // The candidate filter text lives only while the sheet is shown, since its slot is
            // created inside this branch.
            val candidateQuery = G0.q_2.i0(arrayOf<Any>(), null, candidateQueryInit as Function0<*>, q, 3072, 6) as M.f0_2<String>
            val candidateList = candidateWindows.value as List<PrineRenCandidateWindow>
            val candidateQueryValue = candidateQuery.value as String
            q.W(765949203)
            val candidatesChanged = q.f(candidateList) or q.f(candidateQueryValue)
            var groupedCache = q.L()
            if (candidatesChanged || groupedCache === ordering) {
                // The query is lowercased, but the contains checks below also ignore case, and an
                // empty query keeps every group because every string contains "".
                val query = (candidateQuery.value as String).trim().lowercase()
                // Windows are grouped per app; a group is shown when any of its windows matches.
                val groups = (candidateWindows.value as List<PrineRenCandidateWindow>).groupBy { window ->
                    val bundleKey = window.bundleId.lowercase()
                    // Windows without a bundle ID are keyed by "#" plus their window id, so each
                    // stays in its own group.
                    if (bundleKey.isBlank()) "#" + window.windowId else bundleKey
                }
                groupedCache = groups.values.filter { group ->
                    group.any { window ->
                        window.appName.contains(query, true) || window.title.contains(query, true) ||
                            window.bundleId.contains(query, true)
                    }
                }.map { group ->
                    Pair(group.firstOrNull { window -> window.alreadyPinned } ?: group.first(), group.size)
                }
                q.g0(groupedCache)
            }
            val candidateGroups = groupedCache as List<Pair<PrineRenCandidateWindow, Int>>
            q.p(false)
            q.W(765965285)
            val sheetChanged = q.f(showCandidates)
            var dismissSheet = q.L()
            if (sheetChanged || dismissSheet === ordering) {
                // Dismissing the sheet runs StateUpdateAction with code 5 on showCandidates,
                // rebuilt when q.f(showCandidates) is true.
                dismissSheet = StateUpdateAction(showCandidates, 5)
                q.g0(dismissSheet)
            }
            q.p(false)
            val sheetContent = U.f_2.b(
                1857984033,
                CandidateSheetContent(
                    pinColors, candidateQuery, candidateGroups, remoteApps, allowControl, showCandidates,
                    watchedPins, model, loadingCandidates, candidateWindows
                ),
                q
            )
            // The sheet is filled with the theme surface colour and uses textPrimary as its
            // content colour, and its body is CandidateSheetContent.
            I.T0_2.a(
                dismissSheet as Function0<*>, null, sheetState, 0f, null, pinColors.surface.value.toLong(), pinColors.textPrimary.value.toLong(), 0f,
                0L, null, null, null, sheetContent, q, 0, 384, 3994
            )
        }
        q.p(false)
        // The confirm dialog shows while its flag is true, and dismissing it runs
        // StateUpdateAction with code 6 on that flag.
        if (confirmDialog.value as Boolean) {
            q.W(766099179)
            val dialogChanged = q.f(confirmDialog)
            var dismissDialog = q.L()
            if (dialogChanged || dismissDialog === ordering) {
                dismissDialog = StateUpdateAction(confirmDialog, 6)
                q.g0(dismissDialog)
            }
            q.p(false)
            I.o0_2.a(
                dismissDialog as Function0<*>,
                U.f_2.b(1899615951, ScreenContentLambda(pinColors, confirmDialog, model), q), null,
                U.f_2.b(1743635409, ConfirmDismissContent(0, pinColors, confirmDialog), q), null,
                ThemeLambdas.confirmDialogTitle, ThemeLambdas.confirmDialogText, null, pinColors.surface.value.toLong(), 0L,
                pinColors.textPrimary.value.toLong(), pinColors.textSecondary.value.toLong(), 0f, null, q, 1772592, 0, 12948
            )
        }
    } else {
        q.Q()
    }
    // ScreenRestart gets the model, enabled, the caller's changed value and 1.
    q.t()?.let { scope -> scope.d = ComposeDispatchLambda(model, enabled, changed, 1) }
}

/**
 * Writes the value into the state holder unconditionally, even when it equals the current value.
 */
fun updateFlag(state: M.f0_2<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Draws a surface in dangerSoft with a border derived from danger at 0.4 through f0.u_2.b, around
 * ThemedContent holding the colours and onClick; the surface itself has no click handler.
 */
fun progressBar(colors: PrineRenColors, onClick: () -> Unit, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(-1287854743)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.f(colors)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.h(onClick)) 32 else 16)
    }
    if ((flags and 0x13) == 18 && q.B()) {
        q.Q()
    } else {
        val shape = z.e_2.a(12f)
        val border = i0.f_2.E(1f, f0.u_2.b(0.4f, colors.danger))
        val modifier = androidx.compose.foundation.layout.a_2.m(androidx.compose.foundation.layout.d_2.a, 14f, 4f)
        val content = U.f_2.b(1773671172, ThemedContent(colors, onClick, 2), q)
        I.K1_2.a(modifier, shape, colors.dangerSoft.value.toLong(), 0L, 0f, 0f, border, content, q, 12582918, 56)
    }
    q.t()?.let { scope -> scope.d = DelegateLambda(changed, 1, colors, onClick) }
}

/**
 * Lays out a row spaced by 8 and centred vertically, holding a field and a 48-unit square button
 * with a 14-unit corner. title and cfg go first into I.f1_2.a, subtitle fills its ThemedContent
 * slot, and onClick is attached only to the button.
 */
fun settingsRow(
    title: String,
    subtitle: String,
    colors: PrineRenColors,
    cfg: (String) -> Unit,
    onClick: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val composer2 = composer as M.q_2
    composer2.Y(974893131)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (composer2.f(title)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (composer2.f(subtitle)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (composer2.f(colors)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        flags = flags or (if (composer2.h(cfg)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        flags = flags or (if (composer2.h(onClick)) 16384 else 8192)
    }
    if ((flags and 0x2493) == 9362 && composer2.B()) {
        composer2.Q()
    } else {
        val baseModifier = Y.n_2.a
        val modifier = androidx.compose.foundation.layout.a_2.m(androidx.compose.foundation.layout.d_2.a, 12f, 6f)
        val centerVertically = Y.b_2.n
        val measurePolicy = t.U_2.a(t.j_2.g(8f), centerVertically, composer2, 54)
        val hash = composer2.P
        val locals = composer2.m()
        val materialized = Y.a_2.d(composer2, modifier)
        val factory = x0.i_2.b
        composer2.a0()
        if (composer2.O) {
            composer2.l(factory)
        } else {
            composer2.j0()
        }
        M.d_2.X(composer2, x0.i_2.e, measurePolicy)
        M.d_2.X(composer2, x0.i_2.d, locals)
        val setHash = x0.i_2.f
        if (composer2.O || composer2.L() != hash) {
            A.c0_2.q(hash, composer2, hash, setHash)
        }
        M.d_2.X(composer2, x0.i_2.c, materialized)
        val corner = 14f
        val fieldShape = z.e_2.a(corner)
        val fieldModifier = t.W_2.a(1f)
        val fieldColors = I.Y0_2.c(
            colors.textPrimary.value.toLong(), colors.textPrimary.value.toLong(), colors.surface.value.toLong(), colors.surface.value.toLong(), 0L, colors.accent.value.toLong(), colors.outline.value.toLong(),
            0L, 0L, composer2, 2147477452
        )
        I.f1_2.a(
            title, cfg, fieldModifier, false, false, null, null,
            U.f_2.b(809080616, ThemedContent(colors, subtitle, 3), composer2),
            U.f_2.b(-1775235833, ColorSlotContent(colors, 10), composer2),
            U.f_2.b(-64584986, ScreenContentLambda(title, cfg, colors, 3), composer2), null,
            null, null, false, null, null, null, true, 0, 0, null, fieldShape, fieldColors, composer2,
            (flags and 0xe) or 0x36c00000 or ((flags shr 6) and 0x70), 12582912, 0, 1965176
        )
        val shape = z.e_2.a(corner)
        val border = i0.f_2.E(1f, colors.outline.value.toLong())
        val buttonModifier = androidx.compose.foundation.layout.d_2.j(baseModifier, 48f)
        val buttonContent = U.f_2.b(2038620730, ColorSlotContent(colors, 12), composer2)
        I.K1_2.b(
            onClick, buttonModifier, false, shape, colors.surface.value.toLong(), 0L, 0f, border, null, buttonContent, composer2,
            ((flags shr 12) and 0xe) or 0x30, 740
        )
        // Closes the row node opened above.
        composer2.p(true)
    }
    composer2.t()?.let { scope ->
        scope.d = ComposeAddressWrapper(title, subtitle, colors, cfg as S1.c_2, onClick as S1.a_2, changed)
    }
}

/**
 * Shows the translated text, two spaces and the count in textSecondary at size 13. Example: a key
 * translating to "Pins" with count 3 gives "Pins  3"; the text is used as the tr key, with its
 * flags field passed along.
 */
fun captionText(text: String, count: Int, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(-209648507)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.f(text)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.d(count)) 32 else 16)
    }
    if ((flags and 0x13) == 18 && q.B()) {
        q.Q()
    } else {
        I.S1_2.b(
            tr(text, arrayOf(), q, flags and 0xe) + "  " + count, null,
            (q.k(ThemeContent.LocalColors) as PrineRenColors).textSecondary.value.toLong(), G0.q_2.S(13), null, L0.k_2.h, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, null, q, 199680, 0, 131026
        )
    }
    q.t()?.let { scope -> scope.d = IntArgComposeAction(text, count, changed) }
}

/**
 * Draws a pin as a card with its snapshot, an unread count, a status label and one detail line.
 * The status comes from the watch rule state and the pin's watching and listening flags. The
 * detail is the first useful text from the pending bot events, the timeline, the alerts and the
 * summary. onClick goes to the card and onLongClick into the content.
 */
fun pinThumbnailCard(
    summary: CompanionPinSummary,
    thumbnail: RemotePinThumbnail?,
    title: String,
    state: PrineRenWatchRuleState?,
    colors: PrineRenColors,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val q = composer as M.q_2
    q.Y(233708542)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.h(summary)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(thumbnail)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (q.f(title)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        flags = flags or (if (q.h(state)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        flags = flags or (if (q.f(colors)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        flags = flags or (if (q.h(onClick)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        flags = flags or (if (q.h(onLongClick)) 1048576 else 524288)
    }
    // Same inverted test as workbenchScreen: the body runs unless all seven fields hold their
    // lower values, bit 0 is clear and q.B() is true.
    if ((flags and 0x92493) != 599186 || !q.B()) {
        val bot = state?.live?.bot
        val appName = summary.appName
        val rawTitle = if (appName.isBlank()) summary.title else appName
        val unreadAlerts = summary.unreadAlertCount
        val unreadAutomations = bot?.pending?.size ?: 0
        // The larger of the two counts wins, so 2 unread alerts and 5 pending bot events show 5;
        // with no bot the pending count is 0.
        val unreadCount = maxOf(unreadAlerts, unreadAutomations)
        val hasUnread = unreadCount > 0
        val botId = bot?.id
        // A bot whose id is null or empty counts as absent, even if a bot object exists.
        val noBot = botId == null || botId.length == 0
        // Dormant means a present bot is paused, or the rule state has focusPaused; either one
        // overrides every live condition below.
        val dormant = (!noBot && bot != null && bot.paused) || (state != null && state.focusPaused)
        val isListening = summary.isListening
        val statusLabel: String
        val highlightTint: Long
        val inactiveTint: Long
        val pausedColor: Long
        // The live palette applies when not dormant and at least one of these holds: a bot exists,
        // the pin is watching, it is listening, or the state has an active rule. Listening picks
        // the workspace.hear text, otherwise home.watching_on is used.
        if (!dormant &&
            (!noBot || summary.isWatching || isListening || (state != null && state.hasAnyActiveRule))
        ) {
            q.W(-35893308)
            statusLabel = tr(
                if (isListening) "workspace.hear" else "home.watching_on",
                arrayOf(), q, 0
            )
            q.p(false)
            highlightTint = colors.live.value.toLong()
            inactiveTint = colors.liveSoft.value.toLong()
            // In the live case the paused colour equals the highlight tint, so the status text
            // uses the live colour.
            pausedColor = highlightTint
        } else {
            // Outside the live case the card fill and secondary text apply. The label is
            // activity.paused when dormant and detail.status_standby otherwise, and the highlight
            // comes from f0.u_2.b at 0.6 on the secondary colour.
            inactiveTint = colors.card.value.toLong()
            pausedColor = colors.textSecondary.value.toLong()
            if (dormant) {
                q.W(-35659072)
                statusLabel = tr("activity.paused", arrayOf(), q, 6)
                highlightTint = f0.u_2.b(0.6f, pausedColor)
                q.p(false)
            } else {
                q.W(-35455526)
                statusLabel = tr("detail.status_standby", arrayOf(), q, 6)
                highlightTint = f0.u_2.b(0.6f, pausedColor)
                q.p(false)
            }
        }
        // Latest pending bot event, else the latest unread timeline entry, else the latest entry.
        var latestEvent: PrineRenWatchTimelineItem? = bot?.pending?.lastOrNull()
        if (latestEvent == null) {
            // unread == true treats a null flag as read, so those entries are skipped here and
            // only reached by the plain lastOrNull fallback.
            latestEvent = state?.timelineItems?.lastOrNull { event -> event.unread == true }
            if (latestEvent == null) {
                latestEvent = state?.timelineItems?.lastOrNull()
            }
        }
        val timeText = latestEvent?.timeText
        val currentStatus = timeText ?: ""
        val eventSummary = if (latestEvent != null) {
            val eventText = latestEvent.summary
            // A blank event summary falls back to the event headline; the headline is not checked
            // for blankness here.
            if (eventText.isBlank()) latestEvent.headline else eventText
        } else {
            null
        }
        // The bot's focus is preferred over its status, and blank values of either are skipped.
        val botDetail = listOfNotNull(bot?.focus, bot?.status).firstOrNull { detail -> !detail.isBlank() }
        val alertSummary = summary.alertSummary
        val unreadSummary = if (hasUnread) alertSummary else null
        val alertHeadline = summary.alertHeadline
        // The candidates run in priority order. Unread alert texts enter only when there is
        // something unread, and alertHeadline appears again later unconditionally, so it can still
        // be chosen with nothing unread. Nulls are dropped and the rest trimmed.
        val detailCandidates = listOfNotNull(
            eventSummary, unreadSummary, if (hasUnread) alertHeadline else null, botDetail,
            state?.focus, state?.workspaceStatus, summary.alertHeadline, summary.ocrSummary, summary.stateLabel
        ).map { detail -> detail.trim() }
        // A candidate is skipped when it is empty, repeats the displayed title or the raw app
        // name, or is a frame-rate readout. Example: ["Mail", "60 fps", "Build done"] with app
        // name "Mail" yields "Build done".
        val liveFocus = detailCandidates.firstOrNull { detailValue ->
            detailValue.length > 0 && detailValue != rawTitle && detailValue != summary.appName &&
                !FPS_PATTERN.matches(detailValue)
        }
        // With no usable detail, the status label doubles as the detail line.
        val tailSummary = liveFocus ?: statusLabel
        // Passing 0 as changed makes decodeThumbnail consult q.f on the encoded string every pass,
        // because the field 0 satisfies its xor test.
        val snapshotBytes = decodeThumbnail(thumbnail?.imageBase64, q, 0)
        val shape = z.e_2.a(14f)
        // Unread cards get a 1-unit border derived from accent at 0.35; the rest get a 0.8-unit
        // outline border.
        val border = i0.f_2.E(
            if (hasUnread) 1f else 0.8f,
            if (hasUnread) f0.u_2.b(0.35f, colors.accent.value.toLong()) else colors.outline.value.toLong()
        )
        val elevation = if (colors.isDark) 0f else 1.5f
        val fill: FillElement = androidx.compose.foundation.layout.d_2.a
        val cardContent = U.f_2.b(
            1516414675,
            PinThumbnailContent(
                colors, onLongClick, snapshotBytes, summary, title, rawTitle, highlightTint, unreadCount,
                hasUnread, tailSummary, currentStatus, inactiveTint, statusLabel, pausedColor
            ),
            q
        )
        I.K1_2.b(
            onClick, fill, false, shape, colors.surface.value.toLong(), 0L, elevation, border, null, cardContent,
            q, ((flags shr 15) and 0xe) or 0x30, 612
        )
    } else {
        q.Q()
    }
    q.t()?.let { scope ->
        scope.d = PinSummaryComposeWrapper(summary, thumbnail, title, state, colors, onClick as S1.a_2, onLongClick as S1.a_2, changed)
    }
}

/**
 * Draws a device list row: an icon button for onClick, a column with the name over a status line,
 * an optional badge, an optional trailing button for onCandidatesClick, and a divider at the bottom.
 * The status line holds a coloured dot and the address, coloured by the link mode.
 */
fun deviceInfoRow(
    name: String,
    address: String,
    linkMode: String,
    online: Boolean,
    privacyOn: Boolean,
    showCandidatesButton: Boolean,
    colors: PrineRenColors,
    onClick: () -> Unit,
    onCandidatesClick: () -> Unit,
    composer: M.m_2,
    changed: Int
) {
    val q = composer as M.q_2
    q.Y(-1482773577)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.f(name)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(address)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        flags = flags or (if (q.f(linkMode)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        flags = flags or (if (q.g(online)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        flags = flags or (if (q.g(privacyOn)) 16384 else 8192)
    }
    if ((changed and 0x30000) == 0) {
        flags = flags or (if (q.g(showCandidatesButton)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        flags = flags or (if (q.f(colors)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        flags = flags or (if (q.h(onClick)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        flags = flags or (if (q.h(onCandidatesClick)) 67108864 else 33554432)
    }
    // Nine fields are checked here: 0x2492493 keeps bit 0 and their low bits, and 38347922 is the
    // sum of their lower values.
    if ((flags and 0x2492493) == 38347922 && q.B()) {
        q.Q()
    } else {
        val relayModes = setOf("wan_relay", "relay")
        val lowerMode = linkMode.lowercase()
        // Relayed links are flagged with the danger colour even while online.
        val dotColor = if (!relayModes.contains(lowerMode) && online) colors.live else colors.danger
        val baseModifier = Y.n_2.a
        val fillWidth: FillElement = androidx.compose.foundation.layout.d_2.a
        val rectangle = f0.N_2.a
        val columnModifier = androidx.compose.foundation.a_2.a(fillWidth, colors.background.value.toLong(), rectangle)
        val top = t.j_2.c
        val start = Y.b_2.p
        val columnPolicy = t.u_2.a(top, start, q, 0)
        val columnHash = q.P
        val columnLocals = q.m()
        val columnMaterialized = Y.a_2.d(q, columnModifier)
        val nodeFactory = x0.i_2.b
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        val setMeasurePolicy = x0.i_2.e
        M.d_2.X(q, setMeasurePolicy, columnPolicy)
        val setLocals = x0.i_2.d
        M.d_2.X(q, setLocals, columnLocals)
        val setHash = x0.i_2.f
        if (q.O || q.L() != columnHash) {
            A.c0_2.q(columnHash, q, columnHash, setHash)
        }
        val setModifier = x0.i_2.c
        M.d_2.X(q, setModifier, columnMaterialized)
        val small = 6f
        val medium = 8f
        // The row is padded with 6, 6, 14 and 8 through a_2.o and spaced by 8 between its
        // children.
        val rowModifier = androidx.compose.foundation.layout.a_2.o(fillWidth, small, small, 14f, medium)
        val centerVertically = Y.b_2.n
        val rowPolicy = t.U_2.a(t.j_2.g(medium), centerVertically, q, 54)
        val rowHash = q.P
        val rowLocals = q.m()
        val rowMaterialized = Y.a_2.d(q, rowModifier)
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        M.d_2.X(q, setMeasurePolicy, rowPolicy)
        M.d_2.X(q, setLocals, rowLocals)
        if (q.O || q.L() != rowHash) {
            A.c0_2.q(rowHash, q, rowHash, setHash)
        }
        M.d_2.X(q, setModifier, rowMaterialized)
        // The leading icon button runs onClick. (flags shr 21) and 0xe moves the onClick field
        // from bits 22-24 to bits 1-3.
        I.o0_2.d(
            onClick, null, false, null, null, U.f_2.b(2097277294, ColorSlotContent(colors, 13), q),
            q, ((flags shr 21) and 0xe) or 0x30000, 30
        )
        val infoModifier = t.W_2.a(1f)
        val infoPolicy = t.u_2.a(t.j_2.g(2f), start, q, 6)
        val infoHash = q.P
        val infoLocals = q.m()
        val infoMaterialized = Y.a_2.d(q, infoModifier)
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        M.d_2.X(q, setMeasurePolicy, infoPolicy)
        M.d_2.X(q, setLocals, infoLocals)
        if (q.O || q.L() != infoHash) {
            A.c0_2.q(infoHash, q, infoHash, setHash)
        }
        M.d_2.X(q, setModifier, infoMaterialized)
        q.W(96838729)
        // A blank name is replaced by the device.default_mac translation inside its own group, so
        // the group calls stay balanced either way.
        val displayName = if (name.isBlank()) tr("device.default_mac", arrayOf(), q, 6) else name
        q.p(false)
        I.S1_2.b(
            displayName, null, colors.textPrimary.value.toLong(), G0.q_2.S(17), null, L0.k_2.i, null, 0L, null, null, 0L, 2, false, 1,
            0, null, null, q, 199680, 3120, 120786
        )
        val statusPolicy = t.U_2.a(t.j_2.g(small), centerVertically, q, 54)
        val statusHash = q.P
        val statusLocals = q.m()
        val statusMaterialized = Y.a_2.d(q, baseModifier)
        q.a0()
        if (q.O) {
            q.l(nodeFactory)
        } else {
            q.j0()
        }
        M.d_2.X(q, setMeasurePolicy, statusPolicy)
        M.d_2.X(q, setLocals, statusLocals)
        if (q.O || q.L() != statusHash) {
            A.c0_2.q(statusHash, q, statusHash, setHash)
        }
        M.d_2.X(q, setModifier, statusMaterialized)
        // The status dot is 7 units, filled with dotColor in the circle shape that the trailing
        // button reuses.
        val dotModifier = androidx.compose.foundation.layout.d_2.j(baseModifier, 7f)
        val circle = z.e_2.a
        t.o_2.a(androidx.compose.foundation.a_2.a(dotModifier, dotColor.value.toLong(), circle), q, 0)
        // The address field is moved from bits 4-6 down to bits 1-3 by (flags shr 3) and 0xe
        // before it reaches the text call.
        I.S1_2.b(
            address, null, colors.textSecondary.value.toLong(), G0.q_2.S(12), null, null, null, 0L, null, null, 0L, 2, false, 1, 0,
            null, null, q, ((flags shr 3) and 0xe) or 0xc00, 3120, 120818
        )
        q.W(-28995588)
        // privacyOn shows the home.privacy_on_badge text in accent on an accentSoft pill with a 999
        // corner.
        if (privacyOn) {
            val badgeText = tr("home.privacy_on_badge", arrayOf(), q, 6)
            val badgeShape = z.e_2.a(999f)
            I.S1_2.b(
                badgeText,
                androidx.compose.foundation.layout.a_2.m(
                    androidx.compose.foundation.a_2.a(baseModifier, colors.accentSoft.value.toLong(), badgeShape), small, 1f
                ),
                colors.accent.value.toLong(), G0.q_2.R(10.5), null, L0.k_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                q, 199680, 0, 131024
            )
        }
        // These closes end, in order, the badge group, the status row and the name column.
        q.p(false)
        q.p(true)
        q.p(true)
        q.W(1308511521)
        // showCandidatesButton adds a 38-unit circular button that runs onCandidatesClick.
        // (flags shr 24) and 0xe moves the onCandidatesClick field from bits 25-27 to bits 1-3.
        if (showCandidatesButton) {
            val buttonModifier = androidx.compose.foundation.layout.d_2.j(baseModifier, 38f)
            I.K1_2.b(
                onCandidatesClick, buttonModifier, false, circle, colors.accentSoft.value.toLong(), colors.accent.value.toLong(), 0f, null, null,
                ThemeLambdas.trailingButtonIcon, q, ((flags shr 24) and 0xe) or 0x30, 964
            )
        }
        q.p(false)
        // The row is closed before the divider, so the 0.6 outline divider spans the column
        // beneath the row, and the last close ends the column.
        q.p(true)
        I.o0_2.c(null, 0.6f, colors.outline.value.toLong(), q, 48, 1)
        q.p(true)
    }
    q.t()?.let { scope ->
        scope.d = TouchModeComposeWrapper(name, address, linkMode, online, privacyOn, showCandidatesButton, colors, onClick as S1.a_2, onCandidatesClick as S1.a_2, changed)
    }
}

/**
 * Draws a header: a full-width column on the background colour holding a box with the title at
 * size 22 in textPrimary, followed by a 0.6 outline divider.
 */
fun sectionTitle(title: String, colors: PrineRenColors, composer: M.m_2, changed: Int) {
    val q = composer as M.q_2
    q.Y(-583894061)
    var flags = changed
    if ((changed and 6) == 0) {
        flags = (if (q.f(title)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        flags = flags or (if (q.f(colors)) 32 else 16)
    }
    if ((flags and 0x13) == 18 && q.B()) {
        q.Q()
    } else {
        val fillWidth: FillElement = androidx.compose.foundation.layout.d_2.a
        val rectangle = f0.N_2.a
        val columnModifier = androidx.compose.foundation.a_2.a(fillWidth, colors.background.value.toLong(), rectangle)
        val measurePolicy = t.u_2.a(t.j_2.c, Y.b_2.p, q, 0)
        val columnHash = q.P
        val columnLocals = q.m()
        val h = Y.a_2.d(q, columnModifier)
        val f1 = x0.i_2.b
        q.a0()
        if (q.O) {
            q.l(f1)
        } else {
            q.j0()
        }
        val f2 = x0.i_2.e
        M.d_2.X(q, f2, measurePolicy)
        val f3 = x0.i_2.d
        M.d_2.X(q, f3, columnLocals)
        val f4 = x0.i_2.f
        if (q.O || q.L() != columnHash) {
            A.c0_2.q(columnHash, q, columnHash, f4)
        }
        val f5 = x0.i_2.c
        M.d_2.X(q, f5, h)
        // The header box gets 54f and Float.NaN through d_2.f and then 20 and 10 through a_2.m.
        val headerModifier = androidx.compose.foundation.layout.a_2.m(
            androidx.compose.foundation.layout.d_2.f(fillWidth, 54f, Float.NaN), 20f, 10f
        )
        val boxPolicy = t.o_2.e(Y.b_2.g, false)
        val boxHash = q.P
        val boxLocals = q.m()
        val boxMaterialized = Y.a_2.d(q, headerModifier)
        q.a0()
        if (q.O) {
            q.l(f1)
        } else {
            q.j0()
        }
        M.d_2.X(q, f2, boxPolicy)
        M.d_2.X(q, f3, boxLocals)
        if (q.O || q.L() != boxHash) {
            A.c0_2.q(boxHash, q, boxHash, f4)
        }
        M.d_2.X(q, f5, boxMaterialized)
        val titleFontSize = G0.q_2.S(22)
        I.S1_2.b(
            title, null, colors.textPrimary.value.toLong(), titleFontSize, null, L0.k_2.i, null, 0L, null, null, 0L, 0, false,
            0, 0, null, null, q, (flags and 0xe) or 0x30c00, 0, 131026
        )
        // The box is closed before the divider so the divider sits below the header, not inside
        // it.
        q.p(true)
        I.o0_2.c(null, 0.6f, colors.outline.value.toLong(), q, 48, 1)
        q.p(true)
    }
    q.t()?.let { scope -> scope.d = DelegateLambda(changed, 2, title, colors) }
}

/**
 * Returns the first non-empty trimmed text among the event summary, the event headline, the alert
 * summary, the alert headline and the state label, or "" when none exists. Example: a blank event
 * summary with the headline "Build failed" returns "Build failed".
 */
fun pickSubtitle(item: Pair<CompanionPinSummary, PrineRenWatchTimelineItem?>): String {
    val summary = item.first
    val unreadEvent = item.second
    return listOfNotNull(
        unreadEvent?.summary, unreadEvent?.headline, summary.alertSummary, summary.alertHeadline,
        summary.stateLabel
    ).map { detail -> detail.trim() }.firstOrNull { detailValue -> detailValue.length > 0 } ?: ""
}

/**
 * Removes any run of leading ASCII "|" or full-width "｜" characters, trimming after each one.
 * Example: " | ｜ Done" gives "Done", and "||" gives "".
 */
fun stripLeadingBars(text: String): String {
    var detail = text.trim()
    while (detail.startsWith("|") || detail.startsWith("｜")) {
        detail = detail.drop(1).trim()
    }
    return detail
}

/**
 * Returns the image decoded from a Base64 string, stored in a slot so the decode runs only when
 * the input test passes or the slot still holds the M.l_2.a sentinel. Null, blank or undecodable
 * input gives null, and that null is cached too.
 */
fun decodeThumbnail(encoded: String?, composer: M.m_2, changed: Int): f0.D_2? {
    val q = composer as M.q_2
    // Two groups are opened here and closed by the two q.p(false) calls before the return.
    q.W(922457524)
    q.W(-1903504428)
    // The caller's encoded field decides whether q.f is consulted. A field of 4 counts as changed
    // without calling q.f, because (4 and 6) == 4. A field of 2 counts as unchanged with no call,
    // because 2 xor 6 is 4. A field of 0 calls q.f(encoded), because 0 xor 6 is 6.
    val inputChanged = ((((changed and 0xe) xor 6) > 4) && q.f(encoded)) || (changed and 6) == 4
    var cached = q.L()
    if (inputChanged || cached === M.l_2.a) {
        cached = null
        // For null or blank input, cached stays null and is still stored below, so the next pass
        // reuses the null without trying again.
        if (encoded != null && !encoded.isBlank()) {
            // Undecodable payloads yield no image instead of failing the card.
            val decoded = runCatching {
                // Flag 0 is Base64.DEFAULT; malformed Base64 throws inside runCatching and ends as
                // null.
                val bytes = Base64.decode(encoded, 0)
                val bitmap: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // BitmapFactory returns null for bytes it cannot read as an image, and that also
                // ends as null.
                if (bitmap != null) f0.g_2(bitmap) else null
            }
            cached = decoded.getOrNull()
        }
        // Successful and failed results are both stored, so an unchanged input never decodes
        // twice.
        q.g0(cached)
    }
    val image = cached as f0.D_2?
    q.p(false)
    q.p(false)
    return image
}
