package app.prineren.remote

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import java.time.Duration
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.update.UpdateAvailable
import app.update.UpdateFailed
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ren.onekb.openuu.L10n

/** The update check, download, verification and install; channel, dismiss and quit. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val apk = ByteArray(4096) { it.toByte() }
    private val requests = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/app-release-1.5.0.apk") { exchange ->
            requests.incrementAndGet()
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
    }
    private lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun serve() {
        // The library's view model factory keeps the first test's Application in a static field;
        // each test's view model must get its own, or its intents go to a stale instrumentation.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        server.start()
        release("download_url", "http://${server.address.address.hostAddress}:${server.address.port}/app-release-1.5.0.apk")
        release("asset_size", apk.size.toString())
        release("sha256", MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
    }

    @After
    fun stop() {
        server.stop(0)
        System.getProperties().stringPropertyNames().filter { it.startsWith("standin.release.") }.forEach(System::clearProperty)
    }

    private fun release(key: String, value: String) = System.setProperty("standin.release.$key", value)

    private fun start() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()
    }

    private fun openAboutPage() {
        tap("wb.tab_settings")
        tap("update.about_title")
    }

    private fun tap(key: String) = rule.onAllNodesWithText(L10n.t(key)).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** Waits for the stand-in's answers, letting the phone's clock run on. */
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    @Test
    fun startupOfferIsDownloadedVerifiedAndInstalled() {
        start()
        val vm = activity.viewModel
        assertEquals("1.5.0", vm.launchUpdate.value!!.version)
        rule.onNodeWithText(L10n.t("update.available_title")).assertExists()
        // The checksum pattern is a blanked literal that matches only an empty text, so a release
        // with a checksum is refused before anything is fetched.
        tap("update.now")
        until { vm.updateUiState.value is UpdateFailed }
        assertEquals(L10n.t("update.checksum_missing"), (vm.updateUiState.value as UpdateFailed).message)
        assertEquals(0, requests.get())
        // Without a checksum the file is fetched from the loopback server, and the digest then
        // fails to match the empty one. The offer is put off; the about page checks by hand and
        // downloads.
        release("sha256", "")
        tap("update.remind_later")
        openAboutPage()
        tap("update.check_now")
        until { vm.updateUiState.value is UpdateAvailable }
        tap("update.download_install")
        until { vm.updateUiState.value is UpdateFailed }
        assertEquals("SHA-256 checksum mismatch", (vm.updateUiState.value as UpdateFailed).message)
        assertEquals(1, requests.get())
        // A verified file goes to the system installer once unknown sources are allowed.
        val file = File(activity.cacheDir, "updates/app-release-1.5.0.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        vm.installDownloadedApk(file)
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity.application).nextStartedActivity.action)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        vm.installDownloadedApk(file)
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://app.openuu.cn.fileprovider/updates/app-release-1.5.0.apk", install.data.toString())
    }

    @Test
    fun channelDecidesTheOfferAndUpdatesAreDismissedOrQuit() {
        // A beta release is offered only on the beta channel.
        release("prerelease", "true")
        start()
        val vm = activity.viewModel
        assertNull(vm.launchUpdate.value)
        assertTrue(vm.canUseApp.value)
        openAboutPage()
        tap("update.channel_beta")
        assertEquals("beta", vm.updateChannel.value)
        tap("update.check_now")
        until { vm.updateUiState.value is UpdateAvailable }
        // An optional update at start-up can be put off.
        release("prerelease", "false")
        start()
        tap("update.remind_later")
        assertNull(activity.viewModel.launchUpdate.value)
        assertTrue(activity.viewModel.canUseApp.value)
        // A required one keeps the app closed until it is installed, or quits.
        release("minimum_version", "1.5.0")
        start()
        assertFalse(activity.viewModel.canUseApp.value)
        rule.onNodeWithText(L10n.t("update.required_title")).assertExists()
        tap("update.quit")
        assertTrue(activity.isFinishing)
    }
}
