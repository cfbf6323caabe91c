/*
 * Draws one fixed text label for a button by switching on the index set at construction, so one
 * class serves many dialogs and toolbars. Each branch calls SettingsText with a translated string
 * and a color from the shared AppColors. Some branches also set size, weight or line limits.
 * Before drawing, every branch tests the change flags and the composer, and when both checks say
 * to skip, it hands control to the composer's Q() instead.
 */
package app.ui.screens

import app.ui.effects.AppColors
import app.ui.lambda.SettingsText
import ren.onekb.openuu.L10n
import ren.onekb.openuu.tr
import G0.S
import L0.k_2
import M.m_2
import M.q_2
import slots.ButtonContentSlot
import scopes.ButtonScope

/**
 * Label content for the cancel, copy, delete and confirm buttons, picked by [index].
 * The label is skipped when the composer reports that nothing changed.
 */
class ButtonContent2(@JvmField val colors: AppColors, @JvmField val index: Int) : ButtonContentSlot {
    /**
     * Nothing is returned. The label is emitted through SettingsText, and what appears depends
     * only on index, the colors field and the two checks on changed and the composer.
     */
    override fun invoke(scope: ButtonScope, composer: m_2, changed: Int) {
        // index is never range-checked: any value above 13, or any negative value, falls through
        // to the else branch and draws the muted cancel label, the same as index 12.
        when (index) {
        0 -> {
              // Drawing is skipped only when changed masked with 0x11 is exactly 16 and B() on the
              // composer, cast to q_2, returns true. For example, changed = 0x10 masks to 16, so
              // B() decides; changed = 0x11 gives 17 and changed = 0 gives 0, and both draw at
              // once without calling B(). The cast is reached only when the mask equals 16.
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = L10n.t("btn.cancel"),
                    color = colors.ink
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // Index 1 draws the same text key and color as index 0.
        1 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = L10n.t("btn.cancel"),
                    color = colors.ink
                )
              } else {
                (composer as q_2).Q()
              }
        }

        2 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                // Indices 2 to 4 share this smaller, single-line style so long copy labels stay on
                // one row. Only the text key differs between them.
                SettingsText(
                    text = L10n.t("diag.btn_copy_proxy_rules"),
                    color = colors.ink,
                    fontSize = S(11),
                    overflow = 2, // ellipsis
                    maxLines = 1
                )
              } else {
                (composer as q_2).Q()
              }
        }

        3 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = L10n.t("diag.btn_copy_proxy_ai"),
                    color = colors.ink,
                    fontSize = S(11),
                    overflow = 2, // ellipsis
                    maxLines = 1
                )
              } else {
                (composer as q_2).Q()
              }
        }

        4 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = L10n.t("diag.btn_copy_router_ai"),
                    color = colors.ink,
                    fontSize = S(11),
                    overflow = 2, // ellipsis
                    maxLines = 1
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // From index 5 on, text comes from tr rather than L10n.t. Colors also move from ink to
        // azure, muted or vermilion.
        5 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("update.open_releases"),
                    color = colors.azure,
                    fontSize = S(12)
                )
              } else {
                (composer as q_2).Q()
              }
        }

        6 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("workspace.read_all"),
                    color = colors.azure
                )
              } else {
                (composer as q_2).Q()
              }
        }

        7 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.disconnect"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // Uses the same btn.cancel key as index 0, but looks it up through tr instead of L10n.t.
        8 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.ink
                )
              } else {
                (composer as q_2).Q()
              }
        }

        9 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.delete"),
                    color = colors.vermilion
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // Index 10 draws exactly what index 9 draws.
        10 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.delete"),
                    color = colors.vermilion
                )
              } else {
                (composer as q_2).Q()
              }
        }

        11 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("detail.unpin_confirm_ok"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // This muted cancel, which the else branch repeats, differs from the ink cancels at
        // indices 0, 1 and 8.
        12 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.muted
                )
              } else {
                (composer as q_2).Q()
              }
        }

        // Like indices 7 and 11, this branch pairs vermilion with the k_2.h weight.
        13 -> {
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("bot.finish"),
                    color = colors.vermilion,
                    fontWeight = k_2.h
                )
              } else {
                (composer as q_2).Q()
              }
        }

        else -> {
              // Reached for every index outside 0 to 13, negatives included.
              if ((changed and 0x11) != 16 || !(composer as q_2).B()) {
                SettingsText(
                    text = tr("btn.cancel"),
                    color = colors.muted
                )
              } else {
                (composer as q_2).Q()
              }
        }
        }
    }
}
