/*
 * The workbench's tab switch: the new page fades in as the old one fades out.
 */
package app.ui.transitions

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

class TabTransitionSpec(private val kind: Int) : (AnimatedContentTransitionScope<*>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<*>) = fadeIn() togetherWith fadeOut()
}
