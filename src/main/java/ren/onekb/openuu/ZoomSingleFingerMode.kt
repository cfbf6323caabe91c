/*
 * What one finger does while the canvas is zoomed in: scroll the remote page or pan the view.
 */
package ren.onekb.openuu

enum class ZoomSingleFingerMode { SCROLL_PAGE, PAN_VIEW }
