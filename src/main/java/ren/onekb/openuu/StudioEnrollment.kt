/*
 * Decides whether to ask for studio enrollment at most once per computer and fingerprint, keeping
 * the last offered fingerprint through the injected read and save functions.
 */
package ren.onekb.openuu

class StudioEnrollment(private val read: (String) -> String?, private val save: (String, String?) -> Unit) {
    private fun key(id: String) = "tally.studio.offered.$id"

    fun forget(id: String) = save(key(id), null)

    /**
     * Once the earlier checks pass, the fingerprint is saved even when status is trusted, so a
     * repeat call with the same fingerprint returns false; only untrusted returns true.
     */
    fun shouldRequest(state: StudioState, computer: String, foreground: Boolean): Boolean =
        foreground && computer.isNotEmpty() && state.fingerprint.isNotEmpty() &&
            (state.status == "trusted" || state.status == "untrusted") &&
            read(key(computer)) != state.fingerprint &&
            state.also { save(key(computer), it.fingerprint) }.status == "untrusted"
}
