/*
 * Renders one settings section into a column, picked by kind: kinds 0, 2, 4, 5, 6, 7 and 9 draw a
 * list of choices or a toggle directly. Kinds 1, 3, 8 and any unmatched value build a second
 * instance with an inner kind and invoke it inside a SettingsSectionGroup. selectionState carries the
 * current selection and is cast to the enum or Boolean that the chosen kind expects, so the caller
 * must store a value of that type. Each choice gets a remembered action object that forwards it to
 * the view model, and a row is marked selected when it equals the current value.
 */
package app.remote.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ren.onekb.openuu.AppLanguage
import ren.onekb.openuu.L10n
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteBezelMode
import ren.onekb.openuu.StreamQualityPreset
import ren.onekb.openuu.TouchMode
import ren.onekb.openuu.VideoFitMode
import ren.onekb.openuu.tr
import app.ui.effects.AppPalette
import app.ui.effects.ThemeMode
import app.ui.screens.DiagnosticsAction
import app.ui.screens.ViewModelAction
import app.ui.main.hubIcon
import app.ui.slots.ButtonContentSlot
import app.ui.components.DividerLine
import app.ui.components.ItemList
import app.ui.components.SettingsSectionGroup
import app.ui.components.ToggleRow

/**
 * Implements ButtonContentSlot so a host can call invoke with its ColumnScope. The fields are
 * passed unchanged to nested instances, so a wrapper kind and its inner kind share the same
 * palette, view model and state.
 */
class SettingsPageContent(
    val palette: AppPalette,
    val viewModel: OpenUUViewModel,
    val selectionState: State<*>,
    // 表示するセクション
    val kind: Int,
) : ButtonContentSlot {

    // 顯示モード用
    constructor(palette: AppPalette, selectionState: State<*>, viewModel: OpenUUViewModel) :
        this(palette, viewModel, selectionState, 5)

    /**
     * Reading selectionState.value during composition subscribes this content to that state, so
     * changing it redraws which row is marked selected.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        when (kind) {
            // 語言
            0 -> {
                // Rows follow the declaration order of AppLanguage entries; the index is used only
                // to decide dividers.
                AppLanguage.entries.forEachIndexed { index, language ->
                    if (index > 0) {
                        // A divider is drawn only before rows after the first, which puts one
                        // between each pair, so n choices get n - 1 dividers; for example, the
                        // three themes get two.
                        DividerLine(palette)
                    }
                    ItemList(
                        L10n.displayLabel(language),
                        null,
                        (selectionState.value as AppLanguage) == language,
                        palette,
                        remember(viewModel, language) {
                            // Keying remember on viewModel and language keeps the same action
                            // object across recompositions and rebuilds it only when either key
                            // changes.
                            ViewModelAction(viewModel, 4, language)
                        },
                    )
                }
            }
            // 語言セクション
            1 -> {
                // Wraps the plain language list from kind 0 in a section group; the nested
                // instance reuses this state, so selectionState must still hold an AppLanguage.
                SettingsSectionGroup(null, palette) {
                    SettingsPageContent(
                        palette, viewModel, selectionState, 0).invoke(this)
                }
            }
            // 直接接続のみ
            2 -> {
                // Here selectionState holds a Boolean for the switch, and the row takes its colors
                // from the palette's accent and accentContainer.
                ToggleRow(
                    hubIcon,
                    palette.accent,
                    palette.accentContainer,
                    tr("net.mode_direct_only", *emptyArray<Any>()),
                    tr("net.mode_direct_only_desc", *emptyArray<Any>()),
                    selectionState.value as Boolean,
                    palette,
                    remember(viewModel) {
                        // The bound reference to setDirectOnlyNoRelay is remembered per view
                        // model, so the toggle receives the same callback object on every
                        // recomposition.
                        viewModel::setDirectOnlyNoRelay
                    },
                )
            }
            // 直接接続セクション
            3 -> {
                // This is the section form of kind 2, so selectionState must hold a Boolean here too.
                SettingsSectionGroup(null, palette) {
                    SettingsPageContent(
                        palette, viewModel, selectionState, 2).invoke(this)
                }
            }
            // 畫質（プリセット選択）
            4 -> {
                // Presets follow StreamQualityPreset declaration order and show their shortLabel,
                // with no subtitle.
                StreamQualityPreset.entries.forEachIndexed { index, preset ->
                    if (index > 0) {
                        DividerLine(palette)
                    }
                    ItemList(
                        preset.shortLabel,
                        null,
                        preset == (selectionState.value as StreamQualityPreset),
                        palette,
                        remember(viewModel, preset) {
                            ViewModelAction(viewModel, 5, preset)
                        },
                    )
                }
            }
            // 顯示モード
            5 -> {
                // Kind 5 is the one the secondary constructor selects, so a caller using that
                // constructor gets the fit-mode list without a section group.
                VideoFitMode.entries.forEachIndexed { index, mode ->
                    if (index > 0) {
                        DividerLine(palette)
                    }
                    ItemList(
                        mode.label,
                        null,
                        mode == (selectionState.value as VideoFitMode),
                        palette,
                        remember(mode, selectionState, viewModel) {
                            // Unlike the other lists, this action also receives selectionState, which
                            // is why selectionState is among the remember keys; a new state holder
                            // produces a new action.
                            DiagnosticsAction(mode, viewModel, selectionState, 2)
                        },
                    )
                }
            }
            // 觸控
            6 -> {
                // Touch modes follow TouchMode declaration order and are compared against a
                // TouchMode held in selectionState.
                TouchMode.entries.forEachIndexed { index, mode ->
                    if (index > 0) {
                        DividerLine(palette)
                    }
                    ItemList(
                        mode.label,
                        null,
                        mode == (selectionState.value as TouchMode),
                        palette,
                        remember(viewModel, mode) {
                            ViewModelAction(viewModel, 6, mode)
                        },
                    )
                }
            }
            // ベゼルモード
            7 -> {
                // Bezel choices are listed explicitly, with handheld first, and each has its own
                // translated subtitle. The set and order shown come from this list, not from the
                // enum's entries.
                listOf(
                    Triple(
                        RemoteBezelMode.HANDHELD_BEZEL,
                        tr("ws.bezel_mode_handheld", *emptyArray<Any>()),
                        tr("ws.display_frame_sub", *emptyArray<Any>()),
                    ),
                    Triple(
                        RemoteBezelMode.FRAMELESS,
                        tr("ws.bezel_mode_frameless", *emptyArray<Any>()),
                        tr("ws.bezel_frameless_desc", *emptyArray<Any>()),
                    ),
                ).forEachIndexed { index, (mode, title, subtitle) ->
                    if (index > 0) {
                        DividerLine(palette)
                    }
                    // Unlike the other lists, these rows pass a subtitle instead of null.
                    ItemList(
                        title,
                        subtitle,
                        (selectionState.value as RemoteBezelMode) == mode,
                        palette,
                        remember(viewModel, mode) {
                            ViewModelAction(viewModel, 7, mode)
                        },
                    )
                }
            }
            // ベゼルセクション
            8 -> {
                // This is the section form of kind 7, so selectionState must hold a RemoteBezelMode.
                SettingsSectionGroup(null, palette) {
                    SettingsPageContent(
                        palette, viewModel, selectionState, 7).invoke(this)
                }
            }
            // テーマ
            9 -> {
                // Theme order is fixed here as system, light, dark, and each label is translated
                // through tr with no format arguments.
                listOf(
                    ThemeMode.AUTO to tr("theme.system", *emptyArray<Any>()),
                    ThemeMode.LIGHT to tr("theme.light", *emptyArray<Any>()),
                    ThemeMode.DARK to tr("theme.dark", *emptyArray<Any>()),
                ).forEachIndexed { index, (mode, label) ->
                    if (index > 0) {
                        DividerLine(palette)
                    }
                    ItemList(
                        label,
                        null,
                        (selectionState.value as ThemeMode) == mode,
                        palette,
                        remember(viewModel, mode) {
                            ViewModelAction(viewModel, 8, mode)
                        },
                    )
                }
            }
            // テーマセクション
            else -> {
                // Catches 10 and every other unmatched value, negatives included, and shows the
                // theme list from kind 9 inside a section group.
                SettingsSectionGroup(null, palette) {
                    SettingsPageContent(
                        palette, viewModel, selectionState, 9).invoke(this)
                }
            }
        }
    }
}
