/*
 * Draws one fixed text label for a button by switching on the index set at construction, so one
 * class serves many dialogs and toolbars. Each branch calls SettingsText with a translated string
 * and a color from the shared AppColors. Some branches also set size, weight or line limits.
 */
package app.ui.screens

import androidx.compose.material3.Text as SettingsText
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import app.ui.effects.AppColors
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr
import L0.k_2

/**
 * Label content for the cancel, copy, delete and confirm buttons, picked by [index].
 */
class ButtonContent2(@JvmField val colors: AppColors, @JvmField val index: Int) : @Composable (Any) -> Unit {
    /**
     * Nothing is returned. The label is emitted through SettingsText, and what appears depends
     * only on index and the colors field.
     */
    @Composable
    override fun invoke(scope: Any) {
        // index is never range-checked: any value above 13, or any negative value, falls through
        // to the else branch and draws the muted cancel label, the same as index 12.
        when (index) {
        0 -> {
                SettingsText(
                    text = L10n.t("btn.cancel"),
                    color = colors.ink
                )
        }

        // Index 1 draws the same text key and color as index 0.
        1 -> {
                SettingsText(
                    text = L10n.t("btn.cancel"),
                    color = colors.ink
                )
        }

        2 -> {
                // Indices 2 to 4 share this smaller, single-line style so long copy labels stay on
                // one row. Only the text key differs between them.
                SettingsText(
                    text = L10n.t("diag.btn_copy_proxy_rules"),
                    color = colors.ink,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
        }

        3 -> {
                SettingsText(
                    text = L10n.t("diag.btn_copy_proxy_ai"),
                    color = colors.ink,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
        }

        4 -> {
                SettingsText(
                    text = L10n.t("diag.btn_copy_router_ai"),
                    color = colors.ink,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
        }

        // From index 5 on, text comes from tr rather than L10n.t. Colors also move from ink to
        // azure, muted or vermilion.
        5 -> {
                SettingsText(
                    text = tr("update.open_releases"),
                    color = colors.azure,
                    fontSize = 12.sp
                )
        }

        6 -> {
                SettingsText(
                    text = tr("workspace.read_all"),
                    color = colors.azure
                )
        }

        7 -> {
                SettingsText(
                    text = tr("btn.disconnect"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
        }

        // Uses the same btn.cancel key as index 0, but looks it up through tr instead of L10n.t.
        8 -> {
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.ink
                )
        }

        9 -> {
                SettingsText(
                    text = tr("btn.delete"),
                    color = colors.vermilion
                )
        }

        // Index 10 draws exactly what index 9 draws.
        10 -> {
                SettingsText(
                    text = tr("btn.delete"),
                    color = colors.vermilion
                )
        }

        11 -> {
                SettingsText(
                    text = tr("detail.unpin_confirm_ok"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
        }

        // This muted cancel, which the else branch repeats, differs from the ink cancels at
        // indices 0, 1 and 8.
        12 -> {
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.muted
                )
        }

        // Like indices 7 and 11, this branch pairs vermilion with the k_2.h weight.
        13 -> {
                SettingsText(
                    text = tr("bot.finish"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
        }

        else -> {
              // Reached for every index outside 0 to 13, negatives included.
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.muted
                )
        }
        }
    }
}
