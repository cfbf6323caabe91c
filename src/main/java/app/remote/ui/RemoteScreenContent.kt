/*
 * Emits one of four composable layouts through a single invoke(composer, flags) entry point,
 * chosen by the variant that each public constructor fixes: a list of remote apps, a device card
 * with two buttons, a clickable pin item, or a two-line title block. The untyped owner, primary
 * and secondary fields hold different data in each variant and are cast back inside the matching
 * branch, so a constructor and its branch must agree on their order. Each branch first tests the
 * flags for an early return and then builds nested layout nodes by repeating one setup sequence.
 * Click actions are stored through the composer and rebuilt only when their captured inputs
 * change.
 */
package app.remote.ui

import androidx.compose.foundation.layout.FillElement

import app.prineren.remote.core.protocol.CompanionPinSummary
import app.remote.design.AppColors
import app.remote.design.DeviceIcon
import app.ui.screens.ScreenContent as ColorsItemContent
import app.ui.screens.ScreenContent as ColorsSlotContent
import app.ui.screens.ViewModelAction as ViewModelAppAction

import java.util.Locale

import ren.onekb.openuu.AppWindowBrief
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.tr

// Composable body shared by several cards; variant selects which layout is emitted.
class RemoteScreenContent private constructor(
    val variant: Int,
    val colors: AppColors,
    val owner: Any,
    val primary: Any,
    val secondary: Any,
) : (Any?, Any?) -> Any? {
    /**
     * Variant 1, the device card. Owner is the model, primary is the subtitle text, and secondary
     * is the holder whose value supplies the device name.
     */
    constructor(
        colors: AppColors,
        subtitle: String,
        deviceName: M.f0_2<*>,
        model: OpenUUViewModel,
    ) : this(1, colors, model, subtitle, deviceName)

    /**
     * Variant 0, the app list. Primary is the list of RemoteAppSummary items, and secondary is the
     * set of lowercased bundle ids that get a marker dot.
     */
    constructor(
        colors: AppColors,
        apps: ArrayList<*>,
        markedBundleIds: Set<*>,
        model: OpenUUViewModel,
    ) : this(0, colors, model, apps, markedBundleIds)

    /**
     * Variant 3, the title block. Owner is the title, and the two subtitle parts go to primary and
     * secondary in that order. The parameter order differs from the other constructors because
     * colors comes third here.
     */
    constructor(
        subtitleStart: String,
        subtitleEnd: String,
        colors: AppColors,
        title: String,
    ) : this(3, colors, title, subtitleStart, subtitleEnd)

    /**
     * Variant 2, the pin item. Owner is the model, primary is the pin summary, and secondary is
     * the pin state holder that is handed to the click action.
     */
    constructor(
        model: OpenUUViewModel,
        pin: CompanionPinSummary,
        pinState: M.f0_2<*>,
        colors: AppColors,
    ) : this(2, colors, model, pin, pinState)

    /**
     * p1 must be the composer and p2 a Number carrying flags. Any other types throw
     * ClassCastException in every branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Compared by identity with what impl.L() returns. The branches treat a match as meaning
        // nothing is stored yet, so they build and store a new action.
        val empty = M.l_2.a
        when (variant) {
            0 -> {
                val composer = p1 as M.m_2
                // skip when the composer reports nothing changed
                if (((p2 as Number).toInt() and 3) == 2) {
                    // B() is consulted only when the low two bits of p2 equal 2. For example, p2 =
                    // 6 gives 6 and 3 = 2 and may return before emitting anything, while p2 = 7
                    // gives 3 and always emits the list.
                    val skipComposer = composer as M.q_2
                    if (skipComposer.B()) {
                        skipComposer.Q()
                        return Unit
                    }
                }
                // The outer column gets fillWidth. The node setup sequence that follows is
                // repeated for every row, column and box below, each with its own captured key,
                // locals and materialized modifier.
                val fillWidth: FillElement = androidx.compose.foundation.layout.d_2.a
                val top = t.j_2.c
                val start = Y.b_2.p
                val listPolicy = t.u_2.a(top, start, composer, 0)
                val impl = composer as M.q_2
                val listKeyHash = impl.P
                val listLocals = impl.m()
                val listModifier = Y.a_2.d(composer, fillWidth)
                val listConstructor = x0.i_2.b
                impl.a0()
                if (impl.O) {
                    impl.l(listConstructor)
                } else {
                    impl.j0()
                }
                M.d_2.X(composer, x0.i_2.e, listPolicy)
                M.d_2.X(composer, x0.i_2.d, listLocals)
                val listSetHash = x0.i_2.f
                // The hash step runs on first insertion, or when the stored value no longer equals
                // the key read before the node was opened. An unchanged node skips it.
                if (impl.O || impl.L() != listKeyHash) {
                    A.c0_2.q(listKeyHash, impl, listKeyHash, listSetHash)
                }
                M.d_2.X(composer, x0.i_2.c, listModifier)
                impl.W(530198979)
                (primary as ArrayList<*>).forEachIndexed { index, element ->
                    val summary = element as RemoteAppSummary
                    impl.W(530196660)
                    val modifier = Y.n_2.a
                    // A divider is drawn only before rows after the first, so n apps give n − 1
                    // dividers. Each is offset by 58, the same value that is given to the row size
                    // below.
                    if (index > 0) {
                        I.o0_2.c(
                            androidx.compose.foundation.layout.a_2.p(modifier, 58f, 0.0f, 0.0f, 0.0f, 14),
                            0.6f, colors.border, composer, 54, 0,
                        )
                    }
                    impl.p(false)
                    // Lowercased with Locale.ROOT so the lookup does not depend on the device
                    // locale. The set entries must already be lowercase; for example, bundle id
                    // Com.Example.App matches only com.example.app.
                    val bundleKey = summary.bundleId.lowercase(Locale.ROOT)
                    val contains = (secondary as Set<*>).contains(bundleKey)
                    val rowWidth = androidx.compose.foundation.layout.d_2.a
                    impl.W(-1964947074)
                    val model = owner as OpenUUViewModel
                    // Uses the non-short-circuit or, so both h calls always run.
                    val changed = impl.h(model) or impl.h(summary)
                    var onClick = impl.L()
                    // The action is rebuilt when the model or the summary changed, or when nothing
                    // is stored yet. Otherwise the stored ViewModelAppAction is reused.
                    if (changed || onClick === empty) {
                        onClick = ViewModelAppAction(model, 3, summary)
                        impl.g0(onClick)
                    }
                    val clickAction = onClick as () -> Unit
                    impl.p(false)
                    val rowBase = androidx.compose.foundation.layout.d_2.f(
                        androidx.compose.foundation.a_2.e(rowWidth, false, null, null, clickAction, 7),
                        58f, Float.NaN,
                    )
                    // The value 12 serves twice: it is passed alongside 8 to build rowModifier,
                    // and it is the gap given to the row arrangement.
                    val rowSpacing = 12f
                    val rowModifier = androidx.compose.foundation.layout.a_2.m(rowBase, rowSpacing, 8f)
                    val centerVertically = Y.b_2.n
                    val rowPolicy = t.U_2.a(t.j_2.g(rowSpacing), centerVertically, composer, 54)
                    val rowKeyHash = impl.P
                    val rowLocals = impl.m()
                    val rowMaterialized = Y.a_2.d(composer, rowModifier)
                    val constructor = x0.i_2.b
                    impl.a0()
                    if (impl.O) {
                        impl.l(constructor)
                    } else {
                        impl.j0()
                    }
                    val setMeasurePolicy = x0.i_2.e
                    M.d_2.X(composer, setMeasurePolicy, rowPolicy)
                    val setLocals = x0.i_2.d
                    M.d_2.X(composer, setLocals, rowLocals)
                    val setHash = x0.i_2.f
                    if (impl.O || impl.L() != rowKeyHash) {
                        A.c0_2.q(rowKeyHash, impl, rowKeyHash, setHash)
                    }
                    val setModifier = x0.i_2.c
                    M.d_2.X(composer, setModifier, rowMaterialized)
                    val rowScope = t.X_2.a
                    val iconPngB64 = summary.iconPngB64
                    val name = summary.name
                    val iconSize = 34f
                    // The icon is drawn at 34. The trailing box at the end of the row reuses
                    // iconSize, so both ends of the row have the same size.
                    appAvatar(iconPngB64, name, iconSize, composer, 384)
                    val textColumnModifier = t.W_2.a(1.0f)
                    val textColumnPolicy = t.u_2.a(t.j_2.g(2f), start, composer, 6)
                    val textColumnKeyHash = impl.P
                    val textColumnLocals = impl.m()
                    val textColumnMaterialized = Y.a_2.d(composer, textColumnModifier)
                    impl.a0()
                    if (impl.O) {
                        impl.l(constructor)
                    } else {
                        impl.j0()
                    }
                    M.d_2.X(composer, setMeasurePolicy, textColumnPolicy)
                    M.d_2.X(composer, setLocals, textColumnLocals)
                    if (impl.O || impl.L() != textColumnKeyHash) {
                        A.c0_2.q(textColumnKeyHash, impl, textColumnKeyHash, setHash)
                    }
                    M.d_2.X(composer, setModifier, textColumnMaterialized)
                    val badgeSpacing = 6f
                    // The title row uses badgeSpacing (6) between the name, the dot and the count
                    // badge. The same 6 is also used as the dot size.
                    val titleRowPolicy = t.U_2.a(t.j_2.g(badgeSpacing), centerVertically, composer, 54)
                    val titleRowKeyHash = impl.P
                    val titleRowLocals = impl.m()
                    val titleRowMaterialized = Y.a_2.d(composer, modifier)
                    impl.a0()
                    if (impl.O) {
                        impl.l(constructor)
                    } else {
                        impl.j0()
                    }
                    M.d_2.X(composer, setMeasurePolicy, titleRowPolicy)
                    M.d_2.X(composer, setLocals, titleRowLocals)
                    if (impl.O || impl.L() != titleRowKeyHash) {
                        A.c0_2.q(titleRowKeyHash, impl, titleRowKeyHash, setHash)
                    }
                    M.d_2.X(composer, setModifier, titleRowMaterialized)
                    val appName = summary.name
                    val nameSize = G0.q_2.S(15)
                    val weight = L0.k_2.h
                    // The name text gets rowScope.b(1.0f, false), while the dot and badge after it
                    // get fixed modifiers.
                    I.S1_2.b(appName, rowScope.b(1.0f, false), colors.ink, nameSize, null, weight, null, 0L, null, null, 0L, 2, false, 1, 0, null, null, composer, 199680, 3120, 120784)
                    impl.W(-1577671020)
                    // The marker dot is drawn only for bundle ids in the marked set, filled with
                    // ctaStart.
                    if (contains) {
                        val dotModifier = androidx.compose.foundation.layout.d_2.j(modifier, badgeSpacing)
                        val circle = z.e_2.a
                        t.o_2.a(androidx.compose.foundation.a_2.a(dotModifier, colors.ctaStart, circle), composer, 0)
                    }
                    impl.p(false)
                    impl.W(-1577661305)
                    val windows = summary.windowCount
                    val badgeColor = colors.elevated
                    // The count badge appears only for more than one window. windowCount 1 shows
                    // nothing, and 3 shows "3" on the elevated color, using a shape built from 999
                    // and padding of 6 and 1.
                    if (windows > 1) {
                        val countText = summary.windowCount.toString()
                        val countSize = G0.q_2.S(11)
                        val countModifier = androidx.compose.foundation.layout.a_2.m(
                            androidx.compose.foundation.a_2.a(modifier, badgeColor, z.e_2.a(999f)),
                            badgeSpacing, 1f,
                        )
                        I.S1_2.b(countText, countModifier, colors.muted, countSize, null, weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0, 131024)
                    }
                    impl.p(false)
                    impl.p(true)
                    // Picks the window the model prefers for this app, and treats a match with a
                    // blank title the same as no match. For example, windows (1, "") and (2,
                    // "Inbox") with preferred id 1 give no title line, while id 2 gives Inbox.
                    val windowId = model.preferredWindow(summary)
                    val preferredBrief: AppWindowBrief? = summary.windows.firstOrNull {
                        it.windowId == windowId && !it.title.isBlank()
                    }
                    impl.W(-2123709752)
                    if (preferredBrief != null) {
                        val title = preferredBrief.title
                        val titleSize = G0.q_2.S(12)
                        I.S1_2.b(title, null, colors.muted, titleSize, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null, composer, 3072, 3120, 120818)
                    }
                    impl.p(false)
                    impl.p(true)
                    // The trailing box is iconSize (34), filled with the badge color. It holds an
                    // icon that is passed the wb.card_remote translation and a 16 size.
                    val boxModifier = androidx.compose.foundation.a_2.a(
                        G0.q_2.l(androidx.compose.foundation.layout.d_2.j(modifier, iconSize), z.e_2.a),
                        badgeColor, f0.N_2.a,
                    )
                    val boxPolicy = t.o_2.e(Y.b_2.h, false)
                    val boxKeyHash = impl.P
                    val boxLocals = impl.m()
                    val boxMaterialized = Y.a_2.d(composer, boxModifier)
                    val boxConstructor = x0.i_2.b
                    impl.a0()
                    if (impl.O) {
                        impl.l(boxConstructor)
                    } else {
                        impl.j0()
                    }
                    M.d_2.X(composer, x0.i_2.e, boxPolicy)
                    M.d_2.X(composer, x0.i_2.d, boxLocals)
                    val boxSetHash = x0.i_2.f
                    if (impl.O || impl.L() != boxKeyHash) {
                        A.c0_2.q(boxKeyHash, impl, boxKeyHash, boxSetHash)
                    }
                    M.d_2.X(composer, x0.i_2.c, boxMaterialized)
                    I.d0_2.a(
                        a.a_2.p(),
                        tr("wb.card_remote", arrayOf<Any>(), composer, 6),
                        androidx.compose.foundation.layout.d_2.j(modifier, 16f),
                        colors.muted, composer, 384, 0,
                    )
                    impl.p(true)
                    impl.p(true)
                }
                impl.p(false)
                impl.p(true)
                return Unit
            }
            1 -> {
                val composer = p1 as M.m_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    // Same early-return test on the flags as in variant 0.
                    val skipComposer = composer as M.q_2
                    if (skipComposer.B()) {
                        skipComposer.Q()
                        return Unit
                    }
                }
                val modifier = Y.n_2.a
                // The outer column uses 16 padding and 12 spacing. The header row below reuses the
                // same 12 as its gap.
                val padded = androidx.compose.foundation.layout.a_2.l(modifier, 16f)
                val spacing = 12f
                val spaced = t.j_2.g(spacing)
                val start = Y.b_2.p
                val columnPolicy = t.u_2.a(spaced, start, composer, 6)
                val impl = composer as M.q_2
                val columnKeyHash = impl.P
                val columnLocals = impl.m()
                val columnMaterialized = Y.a_2.d(composer, padded)
                val constructor = x0.i_2.b
                impl.a0()
                if (impl.O) {
                    impl.l(constructor)
                } else {
                    impl.j0()
                }
                val setMeasurePolicy = x0.i_2.e
                M.d_2.X(composer, setMeasurePolicy, columnPolicy)
                val setLocals = x0.i_2.d
                M.d_2.X(composer, setLocals, columnLocals)
                val setHash = x0.i_2.f
                if (impl.O || impl.L() != columnKeyHash) {
                    A.c0_2.q(columnKeyHash, impl, columnKeyHash, setHash)
                }
                val setModifier = x0.i_2.c
                M.d_2.X(composer, setModifier, columnMaterialized)
                val fillWidth: FillElement = androidx.compose.foundation.layout.d_2.a
                val centerVertically = Y.b_2.n
                val headerPolicy = t.U_2.a(t.j_2.g(spacing), centerVertically, composer, 54)
                val headerKeyHash = impl.P
                val headerLocals = impl.m()
                val headerMaterialized = Y.a_2.d(composer, fillWidth)
                impl.a0()
                if (impl.O) {
                    impl.l(constructor)
                } else {
                    impl.j0()
                }
                M.d_2.X(composer, setMeasurePolicy, headerPolicy)
                M.d_2.X(composer, setLocals, headerLocals)
                if (impl.O || impl.L() != headerKeyHash) {
                    A.c0_2.q(headerKeyHash, impl, headerKeyHash, setHash)
                }
                M.d_2.X(composer, setModifier, headerMaterialized)
                // The device icon at 36 leads the header row, followed by the info column.
                DeviceIcon(36f, null, composer, 6, 2)
                val infoModifier = t.W_2.a(1.0f)
                val infoPolicy = t.u_2.a(t.j_2.g(2f), start, composer, 6)
                val infoKeyHash = impl.P
                val infoLocals = impl.m()
                val infoMaterialized = Y.a_2.d(composer, infoModifier)
                impl.a0()
                if (impl.O) {
                    impl.l(constructor)
                } else {
                    impl.j0()
                }
                M.d_2.X(composer, setMeasurePolicy, infoPolicy)
                M.d_2.X(composer, setLocals, infoLocals)
                if (impl.O || impl.L() != infoKeyHash) {
                    A.c0_2.q(infoKeyHash, impl, infoKeyHash, setHash)
                }
                M.d_2.X(composer, setModifier, infoMaterialized)
                impl.W(-1133680314)
                val pattern = FPS_PATTERN
                // secondary must hold a String. A blank value, such as "" or only spaces, falls
                // back to the device.default_mac translation; any other value is shown unchanged.
                val storedName = (secondary as M.f0_2<*>).value as String
                val deviceName = if (storedName.isBlank()) {
                    tr("device.default_mac", arrayOf<Any>(), composer, 6)
                } else storedName
                impl.p(false)
                val nameSize = G0.q_2.S(16)
                val weight = L0.k_2.h
                I.S1_2.b(deviceName, null, colors.ink, nameSize, null, weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0, 131026)
                val fontFamily = L0.q_2.c
                val subtitleSize = G0.q_2.R(11.5)
                // The subtitle is primary, drawn in the muted color at the smaller 11.5 size.
                I.S1_2.b(primary as String, null, colors.muted, subtitleSize, null, null, fontFamily, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 130994)
                impl.p(true)
                val badgeShape = z.e_2.a(3f)
                // The badge content comes from ColorsSlotContent built with the card colors. It is
                // placed in a radius-3 shape on the chip color, after the info column.
                val badgeContent = U.f_2.b(673509725, ColorsSlotContent(colors, 4), composer)
                I.K1_2.a(null, badgeShape, colors.chip, 0L, 0.0f, 0.0f, null, badgeContent, composer, 12582912, 121)
                impl.p(true)
                // The actions row follows the header. Its two buttons share weight 1, height 44
                // and corner radius 11, and differ only in colors, action and label.
                val actionsPolicy = t.U_2.a(t.j_2.g(8f), Y.b_2.m, composer, 6)
                val actionsKeyHash = impl.P
                val actionsLocals = impl.m()
                val actionsMaterialized = Y.a_2.d(composer, modifier)
                impl.a0()
                if (impl.O) {
                    impl.l(constructor)
                } else {
                    impl.j0()
                }
                M.d_2.X(composer, setMeasurePolicy, actionsPolicy)
                M.d_2.X(composer, setLocals, actionsLocals)
                if (impl.O || impl.L() != actionsKeyHash) {
                    A.c0_2.q(actionsKeyHash, impl, actionsKeyHash, setHash)
                }
                M.d_2.X(composer, setModifier, actionsMaterialized)
                val contentPadding = I.t_2.a
                // The primary button pairs accent with onAccent. The secondary button below pairs
                // elevated with ink.
                val primaryColors = I.t_2.a(colors.accent, colors.onAccent, composer)
                val cornerRadius = 11f
                val primaryShape = z.e_2.a(cornerRadius)
                val primaryWeight = t.W_2.a(1.0f)
                val buttonHeight = 44f
                val primaryModifier = androidx.compose.foundation.layout.d_2.f(primaryWeight, buttonHeight, Float.NaN)
                impl.W(-1071749054)
                val model = owner as OpenUUViewModel
                val primaryChanged = impl.h(model)
                var primaryAction = impl.L()
                // Both button actions depend only on the model. Each is rebuilt when the model
                // changes or when nothing is stored yet, and otherwise reused.
                if (primaryChanged || primaryAction === empty) {
                    primaryAction = ViewModelActions(model, 4)
                    impl.g0(primaryAction)
                }
                val onPrimary = primaryAction as () -> Unit
                impl.p(false)
                I.o0_2.b(onPrimary, primaryModifier, false, primaryShape, primaryColors, null, null, null, null, ButtonLabelLambdas.wakeHostLabel as Function3<Any?, Any?, Any?, Any?>, composer, 805306368, 484)
                val ink = colors.ink
                val secondaryColors = I.t_2.a(colors.elevated, ink, composer)
                val secondaryShape = z.e_2.a(cornerRadius)
                val secondaryModifier = androidx.compose.foundation.layout.d_2.f(t.W_2.a(1.0f), buttonHeight, Float.NaN)
                impl.W(-1071723382)
                val secondaryChanged = impl.h(model)
                var secondaryAction = impl.L()
                if (secondaryChanged || secondaryAction === empty) {
                    secondaryAction = ViewModelActions(model, 5)
                    impl.g0(secondaryAction)
                }
                val onSecondary = secondaryAction as () -> Unit
                impl.p(false)
                I.o0_2.b(onSecondary, secondaryModifier, false, secondaryShape, secondaryColors, null, null, null, null, ButtonLabelLambdas.fullDesktopLabel as Function3<Any?, Any?, Any?, Any?>, composer, 805306368, 484)
                impl.p(true)
                impl.p(true)
                return Unit
            }
            2 -> {
                val composer = p1 as M.m_2
                if ((3 and (p2 as Number).toInt()) == 2) {
                    val skipComposer = composer as M.q_2
                    if (skipComposer.B()) {
                        skipComposer.Q()
                        return Unit
                    }
                }
                val impl = composer as M.q_2
                impl.W(1127119369)
                val model = owner as OpenUUViewModel
                val modelChanged = impl.h(model)
                val summary = primary as CompanionPinSummary
                // The action is rebuilt only when the model or the pin summary changes. The
                // pinState holder is captured at build time but not checked itself.
                val changed = modelChanged or impl.h(summary)
                var onClick = impl.L()
                if (changed || onClick === empty) {
                    onClick = PinActionCallback(model, summary, secondary as androidx.compose.runtime.MutableState<Any?>, 0)
                    impl.g0(onClick)
                }
                val clickAction = onClick as () -> Unit
                impl.p(false)
                // The cached action and a ColorsItemContent built with the card colors go to
                // I.o0_2.g. This branch emits nothing else.
                I.o0_2.g(clickAction, null, false, null, null, null, null, null, null, U.f_2.b(484011588, ColorsItemContent(colors, 11), impl), impl, 805306368, 510)
                return Unit
            }
            else -> {
                // Reached for variant 3 and for any other value not handled above. Only the
                // four-argument String constructor sets it.
                val composer = p1 as M.m_2
                if ((3 and (p2 as Number).toInt()) == 2) {
                    val skipComposer = composer as M.q_2
                    if (skipComposer.B()) {
                        skipComposer.Q()
                        return Unit
                    }
                }
                // A column with 14 padding and 6 spacing holds the subtitle line above the title.
                val padded = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.layout.d_2.a, 14f)
                val columnPolicy = t.u_2.a(t.j_2.g(6f), Y.b_2.p, composer, 6)
                val impl = composer as M.q_2
                val columnKeyHash = impl.P
                val columnLocals = impl.m()
                val columnMaterialized = Y.a_2.d(composer, padded)
                val constructor = x0.i_2.b
                impl.a0()
                if (impl.O) {
                    impl.l(constructor)
                } else {
                    impl.j0()
                }
                M.d_2.X(composer, x0.i_2.e, columnPolicy)
                M.d_2.X(composer, x0.i_2.d, columnLocals)
                val setHash = x0.i_2.f
                if (impl.O || impl.L() != columnKeyHash) {
                    A.c0_2.q(columnKeyHash, impl, columnKeyHash, setHash)
                }
                M.d_2.X(composer, x0.i_2.c, columnMaterialized)
                // Joins the two parts with a spaced middle dot. For example, "Mac" and "2 apps"
                // give "Mac · 2 apps".
                val subtitle = (primary as String) + " \u00b7 " + (secondary as String)
                val subtitleSize = G0.q_2.S(12)
                I.S1_2.b(subtitle, null, colors.muted, subtitleSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058)
                val titleFontFamily = L0.q_2.b
                val weight = L0.k_2.h
                val titleSize = G0.q_2.S(15)
                val titleLineHeight = G0.q_2.S(22)
                // The title comes from owner, which only this variant holds as a String. It is
                // drawn at 15 with a line height of 22.
                I.S1_2.b(owner as String, null, colors.ink, titleSize, null, weight, titleFontFamily, 0L, null, null, titleLineHeight, 0, false, 0, 0, null, null, composer, 199680, 6, 129938)
                impl.p(true)
                return Unit
            }
        }
    }
}
