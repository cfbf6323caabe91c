/*
 * Launches MainActivity as the launcher would, with the DesktopHost host, and checks everything
 * through the English text on screen. It covers the launch intro and required-update gate, theme
 * and language switching, and whether touch mode, bezel mode and the auto IME setting are kept.
 * start waits for the intro tagline, advances the compose clock 3 seconds and waits for the lobby,
 * so each test that uses it begins in the lobby. The view model is read through onActivity on the
 * scenario; only the last test closes and relaunches, which is how kept preferences are checked.
 */
package app.prineren.remote

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import app.ui.effects.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteBezelMode
import ren.onekb.openuu.TouchMode

/** The start, theme, language and remote-control preferences, each from the launcher's start of MainActivity with the stand-in host. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Returns a boolean instead of asserting, so it can serve both as a waitUntil condition and as
     * an assertFalse argument.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun tap(text: String) {
        compose.onAllNodesWithText(text).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Waiting for idle lets recomposition finish, so the next lookup sees the screen the tap
        // opened.
        compose.waitForIdle()
    }

    private fun ActivityScenario<MainActivity>.viewModel(): OpenUUViewModel {
        var model: OpenUUViewModel? = null
        // The view model is copied out of the onActivity block; the !! fails the test if the block
        // never ran.
        onActivity { model = it.viewModel }
        return model!!
    }

    /** Launches the app and waits out the intro; the lobby shows once the launch gate opens. */
    private fun start(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The intro tagline must show before the clock is advanced, or advancing could pass an
        // intro that has not started.
        compose.waitUntil(5_000) { shows("Your computer, in your pocket") }
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitUntil(10_000) { shows("Recent devices") }
        return scenario
    }

    @Test
    fun startPassesTheIntroAndUpdateCheckIntoTheLobby() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(5_000) { shows("Your computer, in your pocket") }
        // While the intro shows, the lobby is not composed yet.
        assertFalse(shows("Recent devices"))
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitUntil(10_000) { shows("Recent devices") }
        val model = scenario.viewModel()
        assertFalse(model.showLaunchIntro.value)
        assertTrue(model.canUseApp.value)
    }

    @Test
    fun requiredUpdateKeepsTheAppBlocked() {
        // With these properties set, the launch ends at the update-required screen; finally clears
        // them so later tests launch normally.
        System.setProperty("standin.release.download_url", "http://127.0.0.1:9/app-release-1.5.0.apk")
        System.setProperty("standin.release.minimum_version", "1.5.0")
        try {
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            compose.mainClock.advanceTimeBy(3_000)
            compose.waitUntil(10_000) { shows("Update required") }
            // The gate stays shut: canUseApp is false and the lobby never appears.
            assertFalse(scenario.viewModel().canUseApp.value)
            assertFalse(shows("Recent devices"))
        } finally {
            System.clearProperty("standin.release.download_url")
            System.clearProperty("standin.release.minimum_version")
        }
    }

    @Test
    fun switchesTheTheme() {
        val scenario = start()
        tap("Settings")
        tap("Theme")
        tap("Dark")
        assertEquals(ThemeMode.DARK, scenario.viewModel().themeMode.value)
        // The dark colours reach the root, which gives the system bars light icons.
        scenario.onActivity {
            // The dark theme sets a status bar appearance that is not light, so the system bar
            // icons are light.
            assertFalse(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
        }
    }

    @Test
    fun switchesTheLanguage() {
        start()
        tap("Settings")
        tap("Language")
        // Each language is listed under its own name, and the settings heading changes with it,
        // e.g. "语言" for Simplified Chinese and "言語" for Japanese.
        tap("简体中文")
        compose.onNodeWithText("语言").assertExists()
        tap("日本語")
        compose.onNodeWithText("言語").assertExists()
        tap("English")
        compose.onNodeWithText("Language").assertExists()
    }

    @Test
    fun remoteControlPreferencesAreKeptAfterARestart() {
        val first = start()
        tap("Settings")
        tap("Display")
        tap("Trackpad")
        // Back leaves the touch mode choice, returning to the display settings that hold the frame
        // option.
        first.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("Display frame")
        tap("Frameless")
        // This setting is changed through the view model directly, not by a tap.
        first.viewModel().setAutoImeOnInputTap(false)
        // Closing the first activity before relaunching makes the second start read the
        // preferences back from storage.
        first.close()

        val again = start().viewModel()
        assertEquals(TouchMode.TRACKPAD, again.touchMode.value)
        assertEquals(RemoteBezelMode.FRAMELESS, again.remoteBezelMode.value)
        assertFalse(again.autoImeOnInputTap.value)
    }
}
