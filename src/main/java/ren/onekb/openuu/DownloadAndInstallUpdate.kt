/*
 * Moves the shared _updateUiState flow through an APK download. Progress callbacks set
 * UpdateDownloading, and the reset callback returns the state to UpdateIdle. The result then
 * becomes either ReadyToInstall followed by installation, or UpdateFailed.
 */
package ren.onekb.openuu

import app.update.ReadyToInstall
import app.update.UpdateState.Downloading as UpdateDownloading
import app.update.UpdateFailed
import app.update.UpdateState.Idle as UpdateIdle
import app.update.UpdateInstaller
import app.update.UpdateReleaseInfo

internal suspend fun OpenUUViewModel.downloadAndInstallUpdate(release: UpdateReleaseInfo) {
    val result = UpdateInstaller.downloadUpdate(
        appContext,
        release,
        { progress -> reportDownloadProgress(progress) },
        { resetDownloadState() },
    )
    result.fold(
        onSuccess = { file ->
            _updateUiState.value = ReadyToInstall(file, release)
            installDownloadedApk(file)
        },
        onFailure = { error ->
            _updateUiState.value = UpdateFailed(error.message ?: L10n.t("update.check_unavailable"))
        },
    )
}

internal fun OpenUUViewModel.resetDownloadState() {
    _updateUiState.value = UpdateIdle
}

internal fun OpenUUViewModel.reportDownloadProgress(progress: Int) {
    _updateUiState.value = UpdateDownloading(progress)
}
