/*
 * Renders one of four settings fragments as a composable lambda whose invoke receives the composer
 * and change flags. Each public constructor is picked by its argument types and fixes a kind code,
 * storing its arguments in shared untyped fields. The same field therefore holds different types
 * per kind, and invoke casts them back by kind. Every branch first checks whether the composer may
 * skip, then emits rows, cards or menu items whose callbacks are remembered and rebuilt only when
 * composer.changed or changedInstance reports a new input. Icons are built from vector paths once
 * and kept in shared static holders for reuse.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import androidx.compose.ui.graphics.vector.PathBuilder
import app.ui.main.paletteIcon
import app.ui.main.infoIcon
import app.ui.main.languageIcon
import app.ui.screens.StateSetterLambda as StateValueSetter
import I.K1_2.a as ThemedCard
import app.update.UpdateInstaller
import ren.onekb.openuu.AppLanguage
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr
import ren.onekb.openuu.OpenUUViewModel

/**
 * 设置界面中的 composable 内容 lambda，`kind` 决定渲染内容：
 *   0 = 设备列表卡片
 *   1 = 主题、语言与关于设置项
 *   2 = 设备连接方式与 Tailscale 地址编辑
 *   其他 = 配置档下拉菜单项
 */
class SettingsContentLambda private constructor(
    private val kind: Int,
    private val colors: Any?,
    private val payload: Any?,
    private val state: Any?,
    private val viewModel: Any?,
) : Function3<Any, Composer, Int, Unit> {

    /**
     * Kind 0: the list and the set feed the card's content lambda together with the view model.
     */
    constructor(colors: PrineRenColors, payload: ArrayList<*>, state: Set<*>, viewModel: OpenUUViewModel) :
        this(0, colors, payload, state, viewModel)

    /**
     * Kind 1: payload is the theme value text on the first row, and state is the MutableState that
     * all three rows' callbacks are built on. viewModel holds a MutableState whose value is the
     * current AppLanguage.
     */
    constructor(payload: String, colors: PrineRenColors, state: MutableState<*>, viewModel: MutableState<*>) :
        this(1, colors, payload, state, viewModel)

    /**
     * Kind 3, handled by the else branch: colors carries the BotLive whose profiles become menu
     * items, state carries the CompanionPinSummary, and payload carries the MutableState passed to
     * each item's action.
     */
    constructor(bot: BotLive, payload: MutableState<*>, viewModel: OpenUUViewModel, state: CompanionPinSummary) :
        this(3, bot, payload, state, viewModel)

    /**
     * Kind 2: payload is the device entry and may be null. state holds a Boolean MutableState that
     * decides whether the phone-side Tailscale hint appears.
     */
    constructor(payload: DeviceBookEntry?, viewModel: OpenUUViewModel, colors: PrineRenColors, state: MutableState<*>) :
        this(2, colors, payload, state, viewModel)

    /**
     * Casts are unchecked because every field is typed Any?. Only the public constructors set
     * kind, so each branch reads fields filled by its matching constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(scope: Any, composer: Composer, flags: Int) {
        // kind is fixed at construction. Values other than 0, 1 and 2 fall to the else branch,
        // which only the BotLive constructor reaches, with 3.
        when (kind) {
            0 -> {
                // 参数未变化且允许跳过时，直接跳过本次重组
                if ((flags and 0x11) == 16 && composer.skipping) {
                    // On skip, the earlier output is kept: no field is read and no callback is
                    // rebuilt.
                    composer.skipToGroupEnd()
                    return
                }
                val c0 = colors as PrineRenColors
                // RoundedCornerShape with a Dp takes a fixed radius, so the corners are rounded by
                // 14 dp.
                val shape = RoundedCornerShape(14.dp)
                val border = BorderStroke(0.8.dp, c0.border)
                val fillWidth = Modifier.fillMaxWidth()
                // The card body is a RemoteScreenContent holding the colors, list, set and view model,
                // wrapped by U.f_2.b (rememberComposableLambda) under a fixed key.
                val content = U.f_2.b(
                    -196620234,
                    RemoteScreenContent(c0, payload as ArrayList<*>, state as Set<*>, viewModel as OpenUUViewModel),
                    composer,
                )
                // The card fills the available width and uses the theme's surface color as its
                // fill, with the 0.8 dp themed border.
                ThemedCard(fillWidth, shape, c0.surface, 0L, 0.0f, 0.0f, border, content, composer, 12582918, 56)
            }
            1 -> {
                // Skipping needs bit 0x10 set and bit 0x01 clear: flags 16 gives 16 and may skip,
                // while flags 17 gives 17 and always recomposes. composer.skipping must also be
                // true.
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // The palette icon is built on first use and stored in paletteIcon.
                // Later compositions find it non-null and reuse it instead of rebuilding the path.
                var tp = paletteIcon
                if (tp == null) {
                    val builder = ImageVector.Builder("Rounded.Palette", 24.dp, 24.dp, 24.0f, 24.0f, autoMirror = false)
                    val fill = SolidColor(Color.Black)
                    val path = PathBuilder().moveTo(12.0f, 2.0f)
                    path.curveTo(6.49f, 2.0f, 2.0f, 6.49f, 2.0f, 12.0f)
                    path.reflectiveCurveToRelative(4.49f, 10.0f, 10.0f, 10.0f)
                    path.curveToRelative(1.38f, 0.0f, 2.5f, -1.12f, 2.5f, -2.5f)
                    path.curveToRelative(0.0f, -0.61f, -0.23f, -1.2f, -0.64f, -1.67f)
                    path.curveToRelative(-0.08f, -0.1f, -0.13f, -0.21f, -0.13f, -0.33f)
                    path.curveToRelative(0.0f, -0.28f, 0.22f, -0.5f, 0.5f, -0.5f)
                    path.horizontalLineTo(16.0f)
                    path.curveToRelative(3.31f, 0.0f, 6.0f, -2.69f, 6.0f, -6.0f)
                    path.curveTo(22.0f, 6.04f, 17.51f, 2.0f, 12.0f, 2.0f)
                    path.close()
                    path.moveTo(17.5f, 13.0f)
                    path.curveToRelative(-0.83f, 0.0f, -1.5f, -0.67f, -1.5f, -1.5f)
                    path.curveToRelative(0.0f, -0.83f, 0.67f, -1.5f, 1.5f, -1.5f)
                    path.reflectiveCurveToRelative(1.5f, 0.67f, 1.5f, 1.5f)
                    path.curveTo(19.0f, 12.33f, 18.33f, 13.0f, 17.5f, 13.0f)
                    path.close()
                    path.moveTo(14.5f, 9.0f)
                    path.curveTo(13.67f, 9.0f, 13.0f, 8.33f, 13.0f, 7.5f)
                    path.curveTo(13.0f, 6.67f, 13.67f, 6.0f, 14.5f, 6.0f)
                    path.reflectiveCurveTo(16.0f, 6.67f, 16.0f, 7.5f)
                    path.curveTo(16.0f, 8.33f, 15.33f, 9.0f, 14.5f, 9.0f)
                    path.close()
                    path.moveTo(5.0f, 11.5f)
                    path.curveTo(5.0f, 10.67f, 5.67f, 10.0f, 6.5f, 10.0f)
                    path.reflectiveCurveTo(8.0f, 10.67f, 8.0f, 11.5f)
                    path.curveTo(8.0f, 12.33f, 7.33f, 13.0f, 6.5f, 13.0f)
                    path.reflectiveCurveTo(5.0f, 12.33f, 5.0f, 11.5f)
                    path.close()
                    path.moveTo(11.0f, 7.5f)
                    path.curveTo(11.0f, 8.33f, 10.33f, 9.0f, 9.5f, 9.0f)
                    path.reflectiveCurveTo(8.0f, 8.33f, 8.0f, 7.5f)
                    path.curveTo(8.0f, 6.67f, 8.67f, 6.0f, 9.5f, 6.0f)
                    path.reflectiveCurveTo(11.0f, 6.67f, 11.0f, 7.5f)
                    path.close()
                    builder.addPath(path.nodes, fill = fill)
                    tp = builder.build()
                    paletteIcon = tp
                }
                // A fixed accent color for the icon, with the same color at 0.14 alpha as its
                // tinted background.
                val tp0 = Color(0xFF9333EA)
                val tp1 = Color(0xFF9333EA).copy(alpha = 0.14f)
                // The title is looked up by key through tr, so it follows the current language.
                val tp2 = tr("theme.title", emptyArray(), composer, 6)
                // A replaceable group wraps each remembered callback so that its slot keeps a
                // fixed position in the composition.
                composer.startReplaceableGroup(-1606148560)
                val tp3 = state as MutableState<Any?>
                val themeChanged = composer.changed(tp3)
                // rememberedValue returns Composer.Empty on the first composition. Either that or
                // a changed state creates a new StateUpdateAction; otherwise the stored one is
                // reused, so settingsRow receives the same callback instance.
                var tp4 = composer.rememberedValue()
                if (themeChanged || tp4 === Composer.Empty) {
                    tp4 = StateUpdateAction(tp3 as M.f0_2<*>, 29)
                    composer.updateRememberedValue(tp4)
                }
                composer.endReplaceableGroup()
                val c1 = colors as PrineRenColors
                // The theme row takes the cached icon, the accent pair, the translated title, the
                // payload text as its value and the remembered click callback.
                settingsRow(tp, tp0, tp1, tp2, payload as String, c1, tp4 as () -> Unit, composer, 432)
                // A divider between rows, drawn with the same theme colors.
                dividerLine(c1, composer, 0)
                // Same build-once pattern as the palette icon, stored in languageIcon.
                var tp5 = languageIcon
                if (tp5 == null) {
                    val builder = ImageVector.Builder("Rounded.Language", 24.dp, 24.dp, 24.0f, 24.0f, autoMirror = false)
                    val fill = SolidColor(Color.Black)
                    val path = PathBuilder().moveTo(11.99f, 2.0f)
                    path.curveTo(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                    path.reflectiveCurveToRelative(4.47f, 10.0f, 9.99f, 10.0f)
                    path.curveTo(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
                    path.reflectiveCurveTo(17.52f, 2.0f, 11.99f, 2.0f)
                    path.close()
                    path.moveTo(18.92f, 8.0f)
                    path.horizontalLineToRelative(-2.95f)
                    path.curveToRelative(-0.32f, -1.25f, -0.78f, -2.45f, -1.38f, -3.56f)
                    path.curveToRelative(1.84f, 0.63f, 3.37f, 1.91f, 4.33f, 3.56f)
                    path.close()
                    path.moveTo(12.0f, 4.04f)
                    path.curveToRelative(0.83f, 1.2f, 1.48f, 2.53f, 1.91f, 3.96f)
                    path.horizontalLineToRelative(-3.82f)
                    path.curveToRelative(0.43f, -1.43f, 1.08f, -2.76f, 1.91f, -3.96f)
                    path.close()
                    path.moveTo(4.26f, 14.0f)
                    path.curveTo(4.1f, 13.36f, 4.0f, 12.69f, 4.0f, 12.0f)
                    path.reflectiveCurveToRelative(0.1f, -1.36f, 0.26f, -2.0f)
                    path.horizontalLineToRelative(3.38f)
                    path.curveToRelative(-0.08f, 0.66f, -0.14f, 1.32f, -0.14f, 2.0f)
                    path.reflectiveCurveToRelative(0.06f, 1.34f, 0.14f, 2.0f)
                    path.lineTo(4.26f, 14.0f)
                    path.close()
                    path.moveTo(5.08f, 16.0f)
                    path.horizontalLineToRelative(2.95f)
                    path.curveToRelative(0.32f, 1.25f, 0.78f, 2.45f, 1.38f, 3.56f)
                    path.curveToRelative(-1.84f, -0.63f, -3.37f, -1.9f, -4.33f, -3.56f)
                    path.close()
                    path.moveTo(8.03f, 8.0f)
                    path.lineTo(5.08f, 8.0f)
                    path.curveToRelative(0.96f, -1.66f, 2.49f, -2.93f, 4.33f, -3.56f)
                    path.curveTo(8.81f, 5.55f, 8.35f, 6.75f, 8.03f, 8.0f)
                    path.close()
                    path.moveTo(12.0f, 19.96f)
                    path.curveToRelative(-0.83f, -1.2f, -1.48f, -2.53f, -1.91f, -3.96f)
                    path.horizontalLineToRelative(3.82f)
                    path.curveToRelative(-0.43f, 1.43f, -1.08f, 2.76f, -1.91f, 3.96f)
                    path.close()
                    path.moveTo(14.34f, 14.0f)
                    path.lineTo(9.66f, 14.0f)
                    path.curveToRelative(-0.09f, -0.66f, -0.16f, -1.32f, -0.16f, -2.0f)
                    path.reflectiveCurveToRelative(0.07f, -1.35f, 0.16f, -2.0f)
                    path.horizontalLineToRelative(4.68f)
                    path.curveToRelative(0.09f, 0.65f, 0.16f, 1.32f, 0.16f, 2.0f)
                    path.reflectiveCurveToRelative(-0.07f, 1.34f, -0.16f, 2.0f)
                    path.close()
                    path.moveTo(14.59f, 19.56f)
                    path.curveToRelative(0.6f, -1.11f, 1.06f, -2.31f, 1.38f, -3.56f)
                    path.horizontalLineToRelative(2.95f)
                    path.curveToRelative(-0.96f, 1.65f, -2.49f, 2.93f, -4.33f, 3.56f)
                    path.close()
                    path.moveTo(16.36f, 14.0f)
                    path.curveToRelative(0.08f, -0.66f, 0.14f, -1.32f, 0.14f, -2.0f)
                    path.reflectiveCurveToRelative(-0.06f, -1.34f, -0.14f, -2.0f)
                    path.horizontalLineToRelative(3.38f)
                    path.curveToRelative(0.16f, 0.64f, 0.26f, 1.31f, 0.26f, 2.0f)
                    path.reflectiveCurveToRelative(-0.1f, 1.36f, -0.26f, 2.0f)
                    path.horizontalLineToRelative(-3.38f)
                    path.close()
                    builder.addPath(path.nodes, fill = fill)
                    tp5 = builder.build()
                    languageIcon = tp5
                }
                val tp6 = Color(0xFF0D9488)
                val tp7 = Color(0xFF0D9488).copy(alpha = 0.14f)
                val tp8 = tr("lang.title", emptyArray(), composer, 6)
                // In this kind viewModel holds a MutableState whose value must be an AppLanguage.
                // displayLabel turns it into the row's value text.
                val tp9 = L10n.displayLabel((viewModel as MutableState<*>).value as AppLanguage)
                composer.startReplaceableGroup(-1606131954)
                // The language callback is keyed on the same state as the theme callback, but
                // builds DismissHandler with 0.
                val languageChanged = composer.changed(tp3)
                var tp11 = composer.rememberedValue()
                if (languageChanged || tp11 === Composer.Empty) {
                    tp11 = DismissHandler(tp3 as M.f0_2<*>, 0)
                    composer.updateRememberedValue(tp11)
                }
                composer.endReplaceableGroup()
                settingsRow(tp5, tp6, tp7, tp8, tp9, c1, tp11 as () -> Unit, composer, 432)
                dividerLine(c1, composer, 0)
                // The info icon follows the same build-once caching, stored in
                // infoIcon.
                var tp12 = infoIcon
                if (tp12 == null) {
                    val builder = ImageVector.Builder("Rounded.Info", 24.dp, 24.dp, 24.0f, 24.0f, autoMirror = false)
                    val fill = SolidColor(Color.Black)
                    val path = PathBuilder().moveTo(12.0f, 2.0f)
                    path.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
                    path.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
                    path.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
                    path.reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
                    path.close()
                    path.moveTo(12.0f, 17.0f)
                    path.curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
                    path.verticalLineToRelative(-4.0f)
                    path.curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
                    path.reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
                    path.verticalLineToRelative(4.0f)
                    path.curveToRelative(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
                    path.close()
                    path.moveTo(13.0f, 9.0f)
                    path.horizontalLineToRelative(-2.0f)
                    path.lineTo(11.0f, 7.0f)
                    path.horizontalLineToRelative(2.0f)
                    path.verticalLineToRelative(2.0f)
                    path.close()
                    builder.addPath(path.nodes, fill = fill)
                    tp12 = builder.build()
                    infoIcon = tp12
                }
                val tp13 = tr("update.about_title", emptyArray(), composer, 6)
                // The value text is the installer's version with a leading v.
                val tp14 = "v" + UpdateInstaller.minimumVersion()
                composer.startReplaceableGroup(-1606116053)
                val aboutChanged = composer.changed(tp3)
                var c18 = composer.rememberedValue()
                if (aboutChanged || c18 === Composer.Empty) {
                    // The same state with DismissHandler 1, so the language row and the about row
                    // share one state and differ only by this number.
                    c18 = DismissHandler(tp3 as M.f0_2<*>, 1)
                    composer.updateRememberedValue(c18)
                }
                composer.endReplaceableGroup()
                val canvasBottom = c1.canvasBottom
                // Unlike the other two rows, the about row takes the theme's muted and
                // canvasBottom colors instead of a fixed accent pair, and passes 0 rather than 432
                // as the last integer.
                settingsRow(tp12, c1.muted, canvasBottom, tp13, tp14, c1, c18 as () -> Unit, composer, 0)
            }
            2 -> {
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // For a null entry this kind renders nothing beyond the skip check.
                val entry = payload as DeviceBookEntry?
                if (entry != null) {
                    // mode is read before the selector and handed to it as the current selection.
                    val mode = entry.connectionMode
                    composer.startReplaceableGroup(-1606100902)
                    val vm = viewModel as OpenUUViewModel
                    // Kotlin's or evaluates both sides, so every changed call runs on each
                    // composition even when the first is already true. The callback is rebuilt
                    // when the view model instance or the entry changes.
                    val tChanged = composer.changedInstance(vm) or composer.changed(entry)
                    var cb = composer.rememberedValue()
                    if (tChanged || cb === Composer.Empty) {
                        cb = ScannerContent(vm, 0, entry)
                        composer.updateRememberedValue(cb)
                    }
                    composer.endReplaceableGroup()
                    // Picking a mode invokes the remembered ScannerContent built from the view
                    // model, 0 and the entry.
                    ConnectionModeSelector(mode, false, cb as (ConnectionMode) -> Unit, composer, 0, 2)
                    // connectionMode is read again from the same entry to choose which extra
                    // controls follow the selector.
                    val currentMode = entry.connectionMode
                    val tailscaleMode = ConnectionMode.TAILSCALE
                    val c2 = colors as PrineRenColors
                    if (currentMode == tailscaleMode) {
                        // Each of the three branches opens its own group key, so the composer can
                        // tell which branch produced the slots when the mode changes.
                        composer.startReplaceableGroup(1750623153)
                        // These keys drive the draft address state: a different device id or saved
                        // address recreates the state from the supplier, discarding any edit not
                        // yet saved.
                        val deps = arrayOf<Any?>(entry.id, entry.tailscaleAddress)
                        composer.startReplaceableGroup(-1606093941)
                        val dChanged = composer.changed(entry)
                        var defaultCb = composer.rememberedValue()
                        if (dChanged || defaultCb === Composer.Empty) {
                            // DeviceAddressSupplier, built from the entry and 0, gives the draft
                            // its first value whenever the state is created.
                            defaultCb = DeviceAddressSupplier(entry, 0)
                            composer.updateRememberedValue(defaultCb)
                        }
                        composer.endReplaceableGroup()
                        val addrState = G0.q_2.i0(deps, null, defaultCb as () -> Any?, composer, 0, 6) as MutableState<Any?>
                        // The draft is read as a String. The text field below shows it, and the
                        // switch compares it with the saved address.
                        val address = addrState.value as String
                        val fillWidth = Modifier.fillMaxWidth()
                        composer.startReplaceableGroup(-1606089316)
                        val addrChanged = composer.changed(addrState)
                        var addressCb = composer.rememberedValue()
                        if (addrChanged || addressCb === Composer.Empty) {
                            // Edits go to a StateValueSetter built on the draft state with 4,
                            // remembered until the draft state object changes.
                            addressCb = StateValueSetter(addrState, 4)
                            composer.updateRememberedValue(addressCb)
                        }
                        composer.endReplaceableGroup()
                        // A full-width text field bound to the draft text and its setter, with
                        // SettingsModifiers.default among its arguments.
                        I.f1_2.a(
                            address,
                            addressCb as (String) -> Unit,
                            fillWidth,
                            false,
                            false,
                            null,
                            SettingsModifiers.default,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            true,
                            0,
                            0,
                            null,
                            null,
                            null,
                            composer,
                            1573248,
                            12582912,
                            0,
                            8257464,
                        )
                        // This group around the conditional hint keeps the following slots aligned
                        // whether or not the hint is shown.
                        composer.startReplaceableGroup(-1606083516)
                        // The hint appears only while the Boolean in state is false.
                        if (!((state as MutableState<*>).value as Boolean)) {
                            I.S1_2.b(
                                tr("connection.tailscale_enable_phone", emptyArray(), composer, 6),
                                null,
                                c2.muted,
                                0L,
                                null,
                                null,
                                null,
                                0L,
                                null,
                                null,
                                0L,
                                0,
                                false,
                                0,
                                0,
                                null,
                                null,
                                composer,
                                0,
                                0,
                                131066,
                            )
                        }
                        composer.endReplaceableGroup()
                        // The switch is checked only while the draft differs from the saved
                        // address. A saved "a" with draft "a" gives false; with draft "ab" it
                        // gives true.
                        val tChecked = !(addrState.value == entry.tailscaleAddress)
                        composer.startReplaceableGroup(-1606077843)
                        // Rebuilt when the view model instance, the entry or the draft state
                        // changes; or runs all three checks on every composition.
                        val sChanged = composer.changedInstance(vm) or composer.changed(entry) or composer.changed(addrState)
                        var tcb = composer.rememberedValue()
                        if (sChanged || tcb === Composer.Empty) {
                            // ConnectDeviceAction receives the view model, the entry, the draft
                            // state and 1, and is handed to the switch as its callback.
                            tcb = ConnectDeviceAction(vm, entry, addrState as M.f0_2<*>, 1)
                            composer.updateRememberedValue(tcb)
                        }
                        composer.endReplaceableGroup()
                        I.o0_2.b(
                            tcb as () -> Unit,
                            null,
                            tChecked,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            SettingsModifiers.switchDefault,
                            composer,
                            805306368,
                            506,
                        )
                        // Closes the Tailscale branch group that was opened before the address
                        // keys.
                        composer.endReplaceableGroup()
                    } else if (!entry.prineRenAvailable) {
                        composer.startReplaceableGroup(1751405314)
                        I.S1_2.b(
                            tr("connection.prineren_enable_computer", emptyArray(), composer, 6),
                            null,
                            c2.muted,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            0,
                            0,
                            131066,
                        )
                        composer.endReplaceableGroup()
                    } else {
                        // An empty group keeps the three-way group structure the same when no hint
                        // is needed.
                        composer.startReplaceableGroup(1751516790)
                        composer.endReplaceableGroup()
                    }
                }
            }
            else -> {
                // Same skip check as the other kinds; on skip, no profile entry is read.
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // One dropdown item is emitted per profile entry, in the map's iteration order; an
                // empty map emits none.
                for (entry in (colors as BotLive).profiles.entries) {
                    val key = entry.key
                    val value = entry.value
                    // The item content is a ListContent over the profile value with 1, wrapped
                    // under a fixed key.
                    val c3 = U.f_2.b(-512462176, ListContent(value, 1), composer)
                    composer.startReplaceableGroup(-1857067607)
                    val pinState = payload as MutableState<Any?>
                    val vm = viewModel as OpenUUViewModel
                    val summary = state as CompanionPinSummary
                    // The confirm callback depends on the pin state, the view model, the summary
                    // and the profile key. or runs all four change checks, in order, on every
                    // composition.
                    val cChanged = composer.changed(pinState) or composer.changedInstance(vm)
                    val confirmChanged = cChanged or composer.changedInstance(summary) or composer.changed(key)
                    var confirmCb = composer.rememberedValue()
                    if (confirmChanged || confirmCb === Composer.Empty) {
                        // ActionLambda2 with 4 receives this entry's key, so each item's callback
                        // is bound to its own profile.
                        confirmCb = ActionLambda2(vm, summary, key, pinState, 4)
                        composer.updateRememberedValue(confirmCb)
                    }
                    composer.endReplaceableGroup()
                    // Each item receives its remembered content and its own confirmCb.
                    DropdownMenuItem(
                        c3,
                        confirmCb as () -> Unit,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        composer,
                        6,
                        508,
                    )
                }
            }
        }
    }
}
