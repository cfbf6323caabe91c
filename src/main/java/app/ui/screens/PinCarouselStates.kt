/*
 * The pin switcher's closing step: every closing path clears its three flags together (not
 * pressed, nothing selected, no confirmation).
 */
@file:JvmName("PinCarouselStates")

package app.ui.screens

import androidx.compose.runtime.MutableState

fun resetState(isPressed: MutableState<Boolean>, selectedId: MutableState<String?>, showConfirm: MutableState<Boolean>) {
    isPressed.value = false
    selectedId.value = null
    showConfirm.value = false
}
