/*
 * Update state that holds a downloaded APK file and the release it belongs to.
 */
package app.update

import java.io.File

data class ReadyToInstall(val apkFile: File, val release: UpdateReleaseInfo) : UpdateState {

    override fun toString(): String = "ReadyToInstall(apkFile=$apkFile, release=$release)"
}
