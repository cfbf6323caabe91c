/*
 * Maps a fixed integer index to one small piece of Compose UI: an icon, a translated label, or a
 * short row or column combining them, tinted from the supplied colour set. An instance is built
 * with the colours and index and then called as a composable. invoke draws the stored
 * composable lambda, whose when-expression picks the branch. Two
 * vector icons are built on first use and written to top-level properties, so later compositions
 * reuse them. Every label is looked up through tr with a key, so the text shown depends on that
 * lookup.
 */
package app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.ThemeContent
import app.ui.effects.PrineRenColors
import app.ui.icons.stopCircleIcon
import androidx.compose.material3.Icon as IconBox
import androidx.compose.material3.Text as SettingsText
import app.ui.main.contentPasteIcon
import app.ui.main.refreshIcon
import app.ui.main.searchIcon
import app.pinwatch.ui.getArrowBackIcon
import app.pinwatch.ui.getCloseIcon
import app.pinwatch.ui.getSettingsIcon
import app.pinwatch.ui.verticalAlignBottomIcon
import ren.onekb.openuu.tr

/** 按索引选择的可组合内容插槽：图标按钮、标签文字与小型行/列布局。 */
internal class ScreenContent(
    private val colors: PrineRenColors,
    private val screenIndex: Int,
) : @Composable () -> Unit {
    /** 执行 [content]。 */
    @Composable
    @NonRestartableComposable
    override operator fun invoke() {
        content()
    }

    /**
     * screenIndex and colors are fixed at construction, so one instance always renders the same
     * branch with the same colours on every recomposition.
     */
    private val content: @Composable () -> Unit = {
        when (screenIndex) {
            // Indices 0, 11, 16 and 23 all use the close icon and differ only in key, size and
            // tint. For example, 11 is sized 16dp with btn.clear, while 16 keeps the plain
            // Modifier.
            0 -> IconBox(getCloseIcon(), tr("btn.close"), Modifier, colors.capsuleInk)
            1 -> Box(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), contentAlignment = Alignment.Center) { IconBox(contentPasteIcon(), tr("ws.paste"), Modifier.size(14.dp), colors.ink) }
            // The icon and the label share the azure tint and the same tr key, sit 3dp apart and
            // are centred vertically.
            2 -> Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                // 图标首次使用时构建并缓存
                var icon = verticalAlignBottomIcon
                // The cached property is read into a local first, so the null check and the later
                // use see the same reference. When it is null, the vector is built and stored at
                // the end of this block, and later compositions in any instance skip the builder.
                if (icon == null) {
                    // A 24dp default size over a 24 by 24 viewport gives one path unit per dp at
                    // default size. autoMirror is off, so the icon is not flipped in right-to-left
                    // layouts.
                    icon = ImageVector.Builder(
                        name = "Rounded.VerticalAlignBottom",
                        defaultWidth = 24.dp,
                        defaultHeight = 24.dp,
                        viewportWidth = 24f,
                        viewportHeight = 24f,
                        autoMirror = false,
                    ).apply {
                        // Both closed subpaths below share this single black fill.
                        path(fill = SolidColor(Color.Black)) {
                            moveTo(14.79f, 13f)
                            horizontalLineTo(13f)
                            verticalLineTo(4f)
                            curveToRelative(0f, -0.55f, -0.45f, -1f, -1f, -1f)
                            reflectiveCurveToRelative(-1f, 0.45f, -1f, 1f)
                            verticalLineToRelative(9f)
                            horizontalLineTo(9.21f)
                            curveToRelative(-0.45f, 0f, -0.67f, 0.54f, -0.35f, 0.85f)
                            lineToRelative(2.79f, 2.79f)
                            curveToRelative(0.2f, 0.2f, 0.51f, 0.2f, 0.71f, 0f)
                            lineToRelative(2.79f, -2.79f)
                            curveToRelative(0.31f, -0.31f, 0.09f, -0.85f, -0.36f, -0.85f)
                            close()
                            // This moveTo is absolute, so the second subpath starts independently
                            // of where the first one closed.
                            moveTo(4f, 20f)
                            curveToRelative(0f, 0.55f, 0.45f, 1f, 1f, 1f)
                            horizontalLineToRelative(14f)
                            curveToRelative(0.55f, 0f, 1f, -0.45f, 1f, -1f)
                            reflectiveCurveToRelative(-0.45f, -1f, -1f, -1f)
                            horizontalLineTo(5f)
                            curveToRelative(-0.55f, 0f, -1f, 0.45f, -1f, 1f)
                            close()
                        }
                    }.build()
                    verticalAlignBottomIcon = icon
                }
                // The same tr key serves as the icon's description and as the visible text next to
                // it.
                IconBox(icon, tr("ws.ime_focus_input"), Modifier.size(13.dp), colors.azure)
                SettingsText(tr("ws.ime_focus_input"), color = colors.azure, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            3 -> SettingsText(tr("remote.kb.dismiss"), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = colors.ink, fontWeight = FontWeight.ExtraBold, fontSize = 11.sp)
            4 -> SettingsText(tr("common.connected"), Modifier.padding(horizontal = 9.dp, vertical = 4.dp), color = colors.emerald, fontWeight = FontWeight.SemiBold, fontSize = 11.sp)
            // A 7dp Spacer separates the 17dp icon from the 14sp label. The icon gets null, so
            // only the text carries the key.
            5 -> Row(Modifier.padding(vertical = 13.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { IconBox(getSettingsIcon(), null, Modifier.size(17.dp), colors.vermilion); Spacer(Modifier.width(7.dp)); SettingsText(text = tr("lobby.back_to_devices"), color = colors.vermilion, fontWeight = FontWeight.SemiBold, fontSize = 14.sp) }
            6 -> IconBox(refreshIcon(), tr("btn.refresh"), Modifier, colors.azure)
            7 -> SettingsText(tr("home.search_host_windows"), color = colors.muted, fontSize = 13.sp)
            8 -> IconBox(searchIcon(), null, Modifier.size(18.dp), colors.azure)
            // Index 24 repeats this label with smaller padding (8 by 4dp instead of 10 by 5dp) and
            // 10.5sp text instead of 11.5sp.
            9 -> SettingsText(tr("home.wake_short"), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = colors.amber, fontWeight = FontWeight.SemiBold, fontSize = 11.5.sp)
            10 -> IconBox(searchIcon(), null, Modifier.size(18.dp), colors.muted)
            11 -> IconBox(getCloseIcon(), tr("btn.clear"), Modifier.size(16.dp), colors.muted)
            12 -> Box(contentAlignment = Alignment.Center) { IconBox(refreshIcon(), tr("btn.refresh"), Modifier.size(20.dp), colors.muted) }
            // Indices 13, 15 and 19 share the back arrow with ink tint. Only 19 wraps it in a
            // centred Box and sizes it to 20dp.
            13 -> IconBox(getArrowBackIcon(), tr("lobby.back_to_devices"), Modifier, colors.ink)
            // This is the only full-width slot: a 54dp logo above three labels, spaced 8dp apart,
            // centred horizontally and padded 22dp vertically.
            14 -> Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 22.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) { ThemeContent.render(54f); SettingsText(text = tr("app.name"), color = colors.ink, fontWeight = FontWeight.SemiBold, fontSize = 18.sp); SettingsText(text = tr("app.tagline"), color = colors.ink, fontSize = 16.sp); SettingsText(text = tr("app.story"), color = colors.muted, fontSize = 15.sp) }
            15 -> IconBox(getArrowBackIcon(), tr("btn.back"), Modifier, colors.ink)
            16 -> IconBox(getCloseIcon(), tr("btn.clear"), Modifier, colors.muted)
            17 -> SettingsText(tr("lobby.pin_placeholder"), color = colors.muted, fontSize = 13.sp)
            18 -> SettingsText(tr("detail.unpin_confirm_title"), color = colors.ink, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
            19 -> Box(contentAlignment = Alignment.Center) { IconBox(getArrowBackIcon(), tr("common.back"), Modifier.size(20.dp), colors.ink) }
            // This uses the same key as the fallback branch, but in vermilion and without the
            // weight and 16sp size that the fallback sets.
            20 -> SettingsText(tr("bot.finish"), color = colors.vermilion)
            21 -> {
                // 图标首次使用时构建并缓存
                var icon = stopCircleIcon
                // This follows the same build-once pattern as index 2, but the result is stored in
                // stopCircleIcon.
                if (icon == null) {
                    icon = ImageVector.Builder(
                        name = "Rounded.StopCircle",
                        defaultWidth = 24.dp,
                        defaultHeight = 24.dp,
                        viewportWidth = 24f,
                        viewportHeight = 24f,
                        autoMirror = false,
                    ).apply {
                        path(fill = SolidColor(Color.Black)) {
                            moveTo(12f, 2f)
                            curveTo(6.48f, 2f, 2f, 6.48f, 2f, 12f)
                            curveToRelative(0f, 5.52f, 4.48f, 10f, 10f, 10f)
                            reflectiveCurveToRelative(10f, -4.48f, 10f, -10f)
                            curveTo(22f, 6.48f, 17.52f, 2f, 12f, 2f)
                            close()
                            // The second closed subpath is placed wholly inside the 2 to 22 bounds
                            // of the first.
                            moveTo(15f, 16f)
                            horizontalLineTo(9f)
                            curveToRelative(-0.55f, 0f, -1f, -0.45f, -1f, -1f)
                            verticalLineTo(9f)
                            curveToRelative(0f, -0.55f, 0.45f, -1f, 1f, -1f)
                            horizontalLineToRelative(6f)
                            curveToRelative(0.55f, 0f, 1f, 0.45f, 1f, 1f)
                            verticalLineToRelative(6f)
                            curveTo(16f, 15.55f, 15.55f, 16f, 15f, 16f)
                            close()
                        }
                    }.build()
                    stopCircleIcon = icon
                }
                // No description is passed here, unlike the close icon at index 0.
                IconBox(icon, null, Modifier, colors.vermilion)
            }
            22 -> SettingsText(tr("detail.unpin_app"), color = colors.vermilion)
            23 -> IconBox(getCloseIcon(), null, Modifier, colors.vermilion)
            // Any index outside 0 to 24, such as -1 or 25, falls through to the else branch below,
            // which shows bot.finish in ink at 16sp.
            24 -> SettingsText(tr("home.wake_short"), Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = colors.amber, fontWeight = FontWeight.SemiBold, fontSize = 10.5.sp)
            else -> SettingsText(tr("bot.finish"), color = colors.ink, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
        }
    }
}
