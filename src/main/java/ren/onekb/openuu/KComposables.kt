/*
 * A piece of the session sheet that draws itself when its Content runs.
 */
package ren.onekb.openuu

import androidx.compose.runtime.Composable

interface KComposables {
    @Composable
    fun Content()
}
