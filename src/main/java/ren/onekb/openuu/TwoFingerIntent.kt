/*
 * What a two-finger gesture has turned out to be: a pinch/pan transform, a scroll, or not yet known.
 */
package ren.onekb.openuu

enum class TwoFingerIntent { TRANSFORM, SCROLL, PENDING }
