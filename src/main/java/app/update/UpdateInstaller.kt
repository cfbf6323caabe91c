/*
 * Checks, installs and fetches app updates from one stateless object. verifyApk reads the package
 * info of an APK file and compares it with the installed app: package name, version code and
 * signer digests from signatureDigests. installApk hands the file to the system installer through
 * FileProvider. It first sends the user to the unknown-sources settings screen if that permission
 * is missing. checkForUpdate and downloadUpdate move their work onto Dispatchers.IO and hand it to
 * helper classes, returning a Result.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import ren.onekb.openuu.L10n

object UpdateInstaller {

    val regex = Regex("")

    /**
     * Shared parser that skips JSON keys with no matching property instead of failing on them.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * 校验外部 APK：包名须与当前应用一致，版本号须高于 10600，签名摘要须与已安装版本相同。
     */
    fun verifyApk(context: Context, file: File) {
        val packageManager = context.packageManager
        val path = file.path
        val sdk = Build.VERSION.SDK_INT
        // 134217728 = GET_SIGNING_CERTIFICATES（API 28+），64 = GET_SIGNATURES
        val packageArchiveInfo = packageManager.getPackageArchiveInfo(path, if (sdk >= 28) 134217728 else 64)
        
        // A file the package manager cannot parse yields null and is rejected with the same
        // message as a package-name mismatch.
        if (packageArchiveInfo == null || packageArchiveInfo.packageName != context.packageName) {
            throw IllegalStateException(L10n.t("update.package_incompatible").toString())
        }
        
        // From API 28 the full long version code is read; older releases only expose the int
        // versionCode.
        val l = if (sdk >= 28) packageArchiveInfo.longVersionCode else packageArchiveInfo.versionCode.toLong()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, if (sdk >= 28) 134217728 else 64)
        val set = signatureDigests(packageInfo)
        // An empty installed digest set is rejected outright, so two empty sets can never count as
        // a match. Set equality ignores signer order but fails if the APK has any extra or missing
        // signer.
        if (l <= 10600L || set.isEmpty() || signatureDigests(packageArchiveInfo) != set) {
            throw IllegalStateException(L10n.t("update.package_incompatible").toString())
        }
    }

    fun minimumVersion(): String =
        if ("1.4.0".isBlank())
            "1.0.0"
        else
            "1.4.0"

    /**
     * 使用 FileProvider 暴露 APK 并拉起系统安装界面。
     * 返回 [false] 表示需要先跳转设置让用户授权“允许安装未知应用”。
     */
    fun installApk(context: Context, apkFile: File): Boolean {
        // When the permission is missing, this opens the per-app settings screen and returns false
        // without installing. The caller has to call again after the user grants it.
        if (!context.packageManager.canRequestPackageInstalls()) {
            val indent = Intent(
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:${context.packageName}"),
            )
            // FLAG_ACTIVITY_NEW_TASK
            indent.addFlags(268435456)
            context.startActivity(indent)
            return false
        }

        // The authority must match a FileProvider declared in the manifest. getUriForFile throws
        // if apkFile lies outside that provider's configured paths.
        val build = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
        
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(build, "application/vnd.android.package-archive")
        // FLAG_GRANT_READ_URI_PERMISSION 与 FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(1)
        intent.addFlags(268435456)
        
        context.startActivity(intent)
        return true
    }

    /**
     * Trims the input and compares it case-insensitively. For example, " Beta " gives "beta",
     * while null, "" or "nightly" all give "stable".
     */
    fun channelOf(str: String?): String =
        if (str != null && str.trim().equals("beta", true))
            "beta"
        else
            "stable"

    /**
     * 无法解析的数字片段按 0 处理；'-' 之后为预发布标识，'+' 之后的构建元数据被忽略。
     */
    fun parseVersion(raw: String): SemanticVersion {
        var s1 = raw.trim()
        if (s1.startsWith("", true))
            s1 = s1.substring(1)

        // Build metadata is cut off before the '-' search. So "1.2.3+build-7" loses "+build-7" and
        // keeps no pre-release part.
        val x0 = s1.indexOf('+')
        if (x0 >= 0)
            s1 = s1.substring(0, x0)

        var preRelease: List<String> = emptyList()
        val x01 = s1.indexOf('-')
        if (x01 >= 0) {
            val s2 = s1.substring(x01 + 1)
            preRelease = s2.split(*charArrayOf()).filter { it.length > 0 }
            s1 = s1.substring(0, x01)
        }

        val parts = s1.split(*charArrayOf())
        val major = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val minor = parts.getOrNull(1)?.toIntOrNull() ?: 0
        val patch = parts.getOrNull(2)?.toIntOrNull() ?: 0

        return SemanticVersion(major, minor, patch, preRelease)
    }

    /**
     * 不同 SDK 版本暴露的签名 API 不同；统一转换为 SHA-256 十六进制摘要便于比较。
     *
     * 摘要集合为空时调用方会拒绝安装。
     */
    fun signatureDigests(info: PackageInfo): Set<String> {
        // On API 28+ only the current APK content signers are read, not the signing history. A
        // null signingInfo falls through to an empty result.
        val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
            info.signingInfo?.apkContentsSigners
        } else {
            info.signatures
        }
        
        // Null signer arrays become an empty array, so the method returns an empty set rather than
        // throwing.
        val apkContentsSigners = signers ?: arrayOf()

        return apkContentsSigners.map { signature ->
            val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
            // Each byte becomes two lowercase hex digits, so every SHA-256 digest is a
            // 64-character string.
            digest.joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    suspend fun checkForUpdate(context: Context, channel: String, manual: Boolean): Result<UpdateReleaseInfo?> {
        // Runs the whole check on the IO dispatcher, keeping network and disk work off the
        // caller's thread.
        return withContext(Dispatchers.IO) { CheckUpdateCoroutine(context, channel, manual).check() }
    }

    suspend fun downloadUpdate(
        context: Context,
        asset: UpdateReleaseInfo,
        onProgress: (Int) -> Unit,
        onStart: () -> Unit
    ): Result<File> {
        // Runs the download on the IO dispatcher. The constructor takes onStart before onProgress,
        // the reverse of this method's parameter order.
        return withContext(Dispatchers.IO) { DownloadUpdateCoroutine(asset, context, onStart, onProgress).download() }
    }
}
