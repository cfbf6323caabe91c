/*
 * The pin detail screen's tabs: the watch timeline, or control of the pinned window.
 */
package ren.onekb.openuu

enum class PrineRenDetailTab { WATCH, CONTROL }
