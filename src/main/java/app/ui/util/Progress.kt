/*
 * Maps a progress value onto one phase of a timeline.
 */
package app.ui.util

/** 0 before start, 1 after end and linear in between. */
fun segmentProgress(progress: Float, start: Float, end: Float): Float =
    ((progress - start) / (end - start)).coerceIn(0f, 1f)
