/*
 * Other names of PrineRenColors used by the screens.
 */
package app.ui.effects

typealias AppColors = PrineRenColors
typealias AppPalette = PrineRenColors
typealias PrineRenPalette = PrineRenColors
