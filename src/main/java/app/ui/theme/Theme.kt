/*
 * Other names of the theme's colours: PrineRenColors and ThemeContent.LocalColors.
 */
package app.ui.theme

import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent

typealias AppColors = PrineRenColors

val LocalAppColors get() = ThemeContent.LocalColors
