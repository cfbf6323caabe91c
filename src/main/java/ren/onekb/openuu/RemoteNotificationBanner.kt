/*
 * Carries one remote notification's text; the id defaults to creation-time milliseconds.
 */
package ren.onekb.openuu

data class RemoteNotificationBanner(
    val id: Long = System.currentTimeMillis(),
    val appBundleId: String,
    val title: String,
    val subtitle: String,
    val body: String,
)
