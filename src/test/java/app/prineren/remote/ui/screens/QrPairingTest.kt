package app.prineren.remote.ui.screens

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.prineren.remote.MainActivity
import app.remote.ui.ScanQrFromUriCoroutine
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ren.onekb.openuu.L10n
import ren.onekb.openuu.OpenUUViewModel
import standin.DesktopHost

/** Pairing from a link and from a QR picture through the scanner, with the stand-in host. */
@RunWith(RobolectricTestRunner::class)
class QrPairingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The name is URL-encoded and becomes the alias "Studio Desktop"; the id ends up as the saved
     * entry's remoteDeviceId.
     */
    private val pairing = "prineren://pair?code=482913576&pin=2468&name=Studio%20Desktop&id=host-7f3a9c21"

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits up to 5 s for the text to appear, clicks the first match, then idles so the click's
     * effects settle.
     */
    private fun tap(text: String) {
        compose.waitUntil(5_000) { shows(text) }
        compose.onAllNodesWithText(text).onFirst().performClick()
        compose.waitForIdle()
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    /** The view model factory keeps the first test's Application in a static: each test starts from its own. */
    @Before
    fun ownApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** The view model of a connected test would otherwise keep calling the host of the next test. */
    @After
    fun close() {
        scenario?.close()
    }

    private fun start(intent: Intent): Pair<MainActivity, OpenUUViewModel> {
        // Emptied before launch, so the connect check only sees calls from this test.
        DesktopHost.received.clear()
        // setClass routes even a bare ACTION_VIEW link intent to MainActivity.
        val launched = ActivityScenario.launch<MainActivity>(intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        scenario = launched
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitUntil(10_000) { shows("Recent devices") }
        lateinit var activity: MainActivity
        // onActivity runs the block before returning, so activity is set by the next line.
        launched.onActivity { activity = it }
        return activity to activity.viewModel
    }

    /** The connect sheet shows the paired computer; its Connect button reaches the host with the payload's code and PIN. */
    private fun connects(viewModel: OpenUUViewModel) {
        // The link, whether launched or scanned, must first fill scannedPairing before the connect
        // sheet can be used.
        compose.waitUntil(10_000) { viewModel.scannedPairing.value != null }
        assertEquals("Studio Desktop", viewModel.scannedPairing.value!!.alias)
        tap("Connect")
        compose.waitUntil(10_000) { viewModel.connectionPhase.value.isConnected }
        // The host's connect call must carry both the link's nine-digit code and its PIN.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeConnectInMode") && "482913576" in it && "2468" in it })
        assertTrue(viewModel.deviceBook.value.any { it.remoteDeviceId == "host-7f3a9c21" })
    }

    /** A PNG of the QR code of text, made with zxing's encoder. */
    private fun qrPicture(text: String?): Uri {
        // With null text there is no matrix, every pixel stays white, and the picture holds no
        // code.
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 400, 400) }
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        // Set modules become black (0) and all other pixels white, at a 400 by 400 size.
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xFFFFFF)
        val file = File.createTempFile("pairing", ".png")
        ImageIO.write(image, "png", file)
        return Uri.fromFile(file)
    }

    @Test
    fun pairingLinkPairsAndConnects() {
        val (_, viewModel) = start(Intent(Intent.ACTION_VIEW, Uri.parse(pairing)))
        connects(viewModel)
    }

    @Test
    fun qrPictureThroughTheScannerPairsAndConnects() {
        // Granted before launch, unlike scannerAsksForTheCameraAndOpensItOnceGranted, so the
        // scanner shows its photo option without asking.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val (main, viewModel) = start(Intent())
        tap("Add device")
        tap("Scan QR code")
        // Robolectric records the scan request instead of starting the scanner, so the test reads
        // it and builds the scanner from that intent.
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(QrScannerActivity::class.java.name, scan.intent.component?.className)
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java, scan.intent).setup().get()
        tap("Choose from photos")
        val pick = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answers the photo pick with the file Uri of a QR picture of the pairing link.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(qrPicture(pairing)))
        // The scanner finishes by itself once decoding succeeds, and its "qr_result" extra must
        // hold the exact link.
        compose.waitUntil(10_000) { scanner.isFinishing }
        assertEquals(pairing, shadowOf(scanner).resultIntent.getStringExtra("qr_result"))
        // Hands the scanner's result back to MainActivity as the answer to its scan request.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        connects(viewModel)
    }

    @Test
    fun scannerAsksForTheCameraAndOpensItOnceGranted() {
        start(Intent())
        // Built with no intent and without the camera permission, so the scanner must ask.
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java).setup().get()
        compose.waitUntil(5_000) { shows("Camera access is needed to scan the QR code.") }
        val asked = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        // Delivers the grant the way the system would after the user allows it.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        compose.waitUntil(5_000) { shows("Choose from photos") }
    }

    @Test
    fun pictureWithoutACodeShowsTheNoCodeHint() {
        var scanned: String? = null
        // Calls the suspend scan directly; on a picture without a code the callback never runs and
        // a toast shows instead.
        runBlocking { ScanQrFromUriCoroutine({ scanned = it }, ApplicationProvider.getApplicationContext(), qrPicture(null)).scan() }
        assertNull(scanned)
        assertEquals(L10n.t("pair.scan_no_qr"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun malformedPayloadShowsTheScanPrompt() {
        // A link with a PIN but no code is refused: only a toast asking to scan, and no scanned
        // pairing.
        val (_, viewModel) = start(Intent(Intent.ACTION_VIEW, Uri.parse("prineren://pair?pin=2468")))
        compose.waitUntil(10_000) { viewModel.toastMessage.value != null }
        assertEquals("Scan the QR code shown on the computer", viewModel.toastMessage.value)
        assertNull(viewModel.scannedPairing.value)
    }
}
