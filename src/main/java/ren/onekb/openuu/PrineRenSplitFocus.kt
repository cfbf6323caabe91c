/*
 * Which part of a split chat window the canvas shows: the whole window, the left list pane, the
 * right chat pane, or the plain desktop.
 */
package ren.onekb.openuu

enum class PrineRenSplitFocus { FULL, LEFT_LIST, RIGHT_CHAT, DESKTOP }
