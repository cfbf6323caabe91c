/*
 * Asks the native bridge whether an app update exists. It reads this package's signing
 * certificate, builds a JSON request and decodes the JSON reply into CheckResult.
 */
package app.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import org.json.JSONObject
import ren.onekb.openuu.L10n
import ren.onekb.openuu.OpenUUNativeBridge

internal class CheckUpdateCoroutine(
    private val context: Context,
    private val channel: String,
    private val manual: Boolean,
) {
    suspend fun check(): Result<UpdateReleaseInfo?> {
        return runCatching {
            val packageInfo =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    if (Build.VERSION.SDK_INT >= 28) {
                        PackageManager.GET_SIGNING_CERTIFICATES
                    } else {
                        PackageManager.GET_SIGNATURES
                    },
                )
            // Unless exactly one certificate comes back, singleOrNull yields null and orEmpty
            // sends an empty signer.
            val signer =
                UpdateInstaller.signatureDigests(packageInfo)
                    .singleOrNull()
                    .orEmpty()
            val request =
                JSONObject().apply {
                    put("platform", "android")
                    // Only devices whose ABI list has arm64-v8a report an arch; all others send an
                    // empty value.
                    put("arch", if (Build.SUPPORTED_ABIS.contains("arm64-v8a")) "arm64" else "")
                    put("channel", UpdateInstaller.channelOf(channel))
                    put("version", UpdateInstaller.minimumVersion())
                    put("build", 10600)
                    put("android_signer", signer)
                    put("debug", false)
                    put("manual", manual)
                }.toString()
            val result =
                UpdateInstaller.json.decodeFromString(
                    CheckResult.serializer(),
                    OpenUUNativeBridge.nativeCheckAppUpdateJson(request).orEmpty(),
                )
            // The reply's error text is dropped and a localized message is thrown instead, which
            // runCatching turns into a failed Result. A null release with no error is a successful
            // null.
            if (result.error != null) {
                error(L10n.t("update.check_unavailable"))
            }
            result.release
        }
    }
}
