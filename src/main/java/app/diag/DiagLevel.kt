/*
 * How serious a link-diagnosis finding is, mildest first; the order is what the screens colour by.
 */
package app.diag

import ren.onekb.openuu.L10n

enum class DiagLevel {
    GOOD,
    WARNING,
    CRITICAL,
    ;

    fun label(): String = L10n.t("diag.level_" + name.lowercase())
}
