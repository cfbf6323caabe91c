/*
 * The home screen's tabs: watching pins, or controlling the computer.
 */
package ren.onekb.openuu

enum class PrineRenHomeTab { MONITOR, CONTROL }
