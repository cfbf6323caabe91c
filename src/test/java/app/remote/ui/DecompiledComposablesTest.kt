package app.remote.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import app.ui.effects.PrineRenColors
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.L10n
import ren.onekb.openuu.WindowReturnLabel

/** Issues 3 and 4: decompiled-style parts, compiled against the obfuscated names, run by the real Compose runtime. */
@RunWith(RobolectricTestRunner::class)
class DecompiledComposablesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Suppress("UNCHECKED_CAST")
    private fun show(part: Any) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = part as @Composable () -> Unit)
    }

    /** A Java lambda class casts the runtime's composer to M.q_2 and draws its title through I.S1_2.b. */
    @Test
    fun deviceTitleShowsTheSwitchLabelAndAlias() {
        show(DeviceTitleContent(DeviceBookEntry("d1", "Study PC", "127.0.0.1"), 0))
        rule.onNodeWithText(L10n.t("workspace.switch_host") + " · Study PC").assertExists()
    }

    /** A Kotlin label hands a theme Color to the long colour parameter of material3's Text. */
    @Test
    fun windowReturnLabelDrawsInTheThemeTextColour() {
        show(WindowReturnLabel(PrineRenColors.Dark))
        val results = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(L10n.t("remote.window_return_prev")).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(results)
        assertEquals(PrineRenColors.Dark.text, results.single().layoutInput.style.color)
    }
}
