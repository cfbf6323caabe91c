/*
 * Where the in-app update stands. ReadyToInstall, UpToDate, UpdateAvailable and UpdateFailed sit
 * in their own files; the steps that carry little or no data are nested here.
 */
package app.update

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data class Downloading(val percent: Int) : UpdateState
    data object Verifying : UpdateState
    data object Installing : UpdateState
}
