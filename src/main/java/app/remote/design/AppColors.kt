/*
 * Another name of the theme's colours.
 */
package app.remote.design

typealias AppColors = app.ui.effects.PrineRenColors
