/*
 * The snug viewport: the computer window is resized so that it fits the phone's canvas. Holds the
 * user's settings and the canvas last reported (width and height in px, the phone's scale, tablet
 * or phone, and the window it was sent for), and derives whether snugging is in force and which
 * size the video must take before the picture counts as adapted.
 */
package snug

import kotlin.math.roundToInt

data class SnugSpec(
    val enabled: Boolean = true,
    val width: Float = 0f,
    val height: Float = 0f,
    val sourceScale: Float = 2f,
    val tablet: Boolean = false,
    val density: SnugDensity = SnugDensity.STANDARD,
    val densityPercent: Int? = null,
    val followRotation: Boolean = true,
    val excludedBundles: Set<String> = emptySet(),
    val preserveWidth: Boolean = false,
    val deferRestore: Boolean = false,
    val grace: SnugGrace = SnugGrace.IMMEDIATE,
    val windowId: Int = 0,
    val fontSteps: Int = 2,
    val fontStepDelta: Int = 0,
    val stageFit: Boolean = false,
    val fontZoomDelta: Int = 0,
    val fitMode: Boolean = false,
    val mirror: Mirror = Mirror.OFF,
) {
    enum class Mirror(val value: Int) { OFF(0) }

    /** Density used when none is set, and the phone canvas width in points sent without one. */
    object Defaults {
        const val defaultDensity = 100
        const val heightPx = 430
    }

    val defaults: Defaults get() = Defaults

    private val landscape: Boolean get() = width > height && height > 0f

    /**
     * Snugging is in force for a window once a canvas of at least 180 px each way is known, and
     * not for a phone held in landscape while the window may not follow the rotation.
     */
    val isActive: Boolean
        get() = enabled && windowId != 0 && width >= 180f && height >= 180f &&
            !(!followRotation && !tablet && landscape)

    /** The window's width follows the canvas unless the user keeps the computer's width. */
    val fitWidth: Boolean get() = !preserveWidth

    /** The window's height follows the canvas only while it follows the phone's rotation. */
    val fitHeight: Boolean get() = followRotation

    val targetWidth: Int get() = width.roundToInt()
    val targetHeight: Int get() = height.roundToInt()
}
