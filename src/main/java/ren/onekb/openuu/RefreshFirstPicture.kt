/*
 * Restarts the first-picture flow, passing plainRefresh straight to firstPicture.
 */
package ren.onekb.openuu

internal suspend fun OpenUUViewModel.refreshFirstPicture(plainRefresh: Long) {
    firstPicture(plainRefresh)
}
