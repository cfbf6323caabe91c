/*
 * The lobby's settings tab. The root page lists theme, language, about and the display settings;
 * each row opens its page, built from SettingsPageContent's lists (about: SettingsPageContent2),
 * and back returns to the root. Choices go straight to the view model, which keeps them in its
 * preferences.
 */
package app.remote.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.SettingsSectionGroup
import app.ui.effects.ThemeMode
import app.ui.screens.LinkDiagnosticsBottomSheet
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr
import theme.LocalAppColors

@Composable
fun SettingsScreen(viewModel: OpenUUViewModel) {
    val colors = LocalAppColors.current
    // rememberSaveable keeps the open page across recreation, such as rotation. The same state
    // object is passed to SettingsContentLambda and SectionContent, so rows there can switch the
    // page directly.
    val pageState = rememberSaveable { mutableStateOf(SettingsPage.ROOT) }
    var page by pageState
    val themeMode = viewModel.themeMode.collectAsState()
    val language = viewModel.appLanguage.collectAsState()
    val quality = viewModel.streamQualityPreset.collectAsState()
    val fitMode = viewModel.videoFitMode.collectAsState()
    val touchMode = viewModel.touchMode.collectAsState()
    val bezelMode = viewModel.remoteBezelMode.collectAsState()
    val virtualDisplay = viewModel.virtualDisplayEnabled.collectAsState()
    val connectionPhase = viewModel.connectionPhase.collectAsState()
    val autoReconnect = viewModel.autoReconnectLastMac.collectAsState()
    val directOnly = viewModel.directOnlyNoRelay.collectAsState()
    val updateChannel = viewModel.updateChannel.collectAsState()
    val updateState = viewModel.updateUiState.collectAsState()
    // The version-tap tracking state (last tap time, tap count, unlocked flag) is remembered here
    // rather than inside the ABOUT branch. Leaving and reopening the about page therefore does not
    // reset it, but unlike the page, it is not saved across recreation.
    val lastVersionTap = remember { mutableStateOf(0L) }
    val versionTaps = remember { mutableStateOf(0) }
    val versionUnlocked = remember { mutableStateOf(false) }
    // Set from the root's SectionContent row; the sheet itself is shown at the end of the screen.
    val showDiagnostics = remember { mutableStateOf(false) }
    // Active only away from the root. On the root page, back falls through to the handlers further
    // out.
    BackHandler(page != SettingsPage.ROOT) { page = SettingsPage.ROOT }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
        // ROOT and ADVANCED_NETWORK both take the else title. ADVANCED_NETWORK keeps the root list
        // and title underneath, because its content is a sheet opened at the end.
        val title = when (page) {
            SettingsPage.APPEARANCE -> tr("theme.title")
            SettingsPage.LANGUAGE -> tr("lang.title")
            SettingsPage.ABOUT -> tr("update.about_title")
            SettingsPage.CONTROLS -> tr("workspace.display_controls")
            SettingsPage.BEZEL -> tr("ws.display_frame_title")
            else -> tr("wb.tab_settings")
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (page != SettingsPage.ROOT) {
                IconButton(onClick = { page = SettingsPage.ROOT }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, tr("common.back"), tint = colors.ink)
                }
            }
            Text(title, Modifier.padding(horizontal = 14.dp), color = colors.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // ADVANCED_NETWORK also reaches the else branch, so the root list stays drawn under the
        // network sheet.
        when (page) {
            SettingsPage.APPEARANCE -> SettingsPageContent(colors, viewModel, themeMode, 10).invoke(this)
            SettingsPage.LANGUAGE -> SettingsPageContent(colors, viewModel, language, 1).invoke(this)
            // The update channel and update state are wrapped in new state objects on every
            // recomposition, each holding the latest collected value. The about page therefore
            // always starts from the current flow values.
            SettingsPage.ABOUT -> SettingsPageContent2(colors, viewModel, mutableStateOf(updateChannel.value), mutableStateOf(updateState.value), lastVersionTap, versionTaps, versionUnlocked).invoke(this)
            // The controls page splits into three headed groups: stream quality, fit mode and
            // touch mode. Each is a SettingsPageContent list bound to its own collected flow.
            SettingsPage.CONTROLS -> {
                SettingsSectionGroup(tr("ws.quality_header"), colors) {
                    SettingsPageContent(colors, viewModel, quality, 4).invoke(this)
                }
                SettingsSectionGroup(tr("ws.zoom_label"), colors) {
                    SettingsPageContent(colors, fitMode, viewModel).invoke(this)
                }
                SettingsSectionGroup(tr("workspace.gestures"), colors) {
                    SettingsPageContent(colors, viewModel, touchMode, 6).invoke(this)
                }
            }
            SettingsPage.BEZEL -> SettingsPageContent(colors, viewModel, bezelMode, 8).invoke(this)
            else -> {
                SettingsSectionGroup(null, colors) {
                    // The when lists all three ThemeMode values with no else, so adding a mode
                    // makes this expression stop compiling until it gets a label.
                    val themeLabel = when (themeMode.value) {
                        ThemeMode.AUTO -> tr("theme.system")
                        ThemeMode.LIGHT -> tr("theme.light")
                        ThemeMode.DARK -> tr("theme.dark")
                    }
                    SettingsContentLambda(themeLabel, colors, pageState, mutableStateOf(language.value)).invoke(this, currentComposer, 0)
                }
                SettingsSectionGroup(null, colors) {
                    // The two callbacks open the controls and frame pages. The row also gets the
                    // current quality, frame mode, virtual-display flag and whether a connection
                    // is up. ViewModelActions is remembered per view model, so the same instance
                    // is passed on each recomposition.
                    DisplaySettingsSection(
                        colors,
                        { page = SettingsPage.CONTROLS },
                        { page = SettingsPage.BEZEL },
                        quality.value,
                        bezelMode.value,
                        virtualDisplay.value,
                        viewModel::toggleVirtualDisplayAdapt,
                        connectionPhase.value.isConnected,
                        remember(viewModel) { ViewModelActions(viewModel, 8) },
                    )
                }
                SettingsSectionGroup(null, colors) {
                    SectionContent(null, colors, showDiagnostics, pageState, viewModel, mutableStateOf(autoReconnect.value))()
                }
                // The direct-only (no relay) choice sits below the groups, outside any
                // SettingsSectionGroup.
                SettingsPageContent(colors, viewModel, directOnly, 3).invoke(this)
            }
        }
    }
    // Drawn outside the scrolling column, so the sheet overlays the page. Dismissing it clears the
    // flag that SectionContent set.
    if (showDiagnostics.value) LinkDiagnosticsBottomSheet(viewModel, false) { showDiagnostics.value = false }
    // The advanced network page has no page of its own in the column; it is a sheet over the root
    // list, and closing it sets the page back to ROOT.
    if (page == SettingsPage.ADVANCED_NETWORK) NetworkSettingsSheet(viewModel) { page = SettingsPage.ROOT }
}
