/*
 * The update part of the about page: the update channel, the state of the last check and the one
 * action that state allows (check, download and install, or install the verified file). Tapping
 * the version runs onVersionTap.
 */
@file:JvmName("MainScreenKt")
@file:JvmMultifileClass

package app.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.screens.IconTints
import app.update.ReadyToInstall
import app.update.UpToDate
import app.update.UpdateAvailable
import app.update.UpdateFailed
import app.update.UpdateInstaller
import app.update.UpdateState
import java.io.File
import ren.onekb.openuu.tr

/**
 * Draws at most one status line and always exactly one button, both chosen from state. Every
 * action only calls back, so the screen changes once the caller passes a new channel or state.
 */
@Composable
fun UpdateScreen(
    channel: String,
    state: UpdateState,
    colors: PrineRenColors,
    onChannelChange: (String) -> Unit,
    onCheck: () -> Unit,
    onDownload: () -> Unit,
    onInstall: (File) -> Unit,
    onVersionTap: () -> Unit,
    modifier: Modifier?,
) {
    // A null modifier falls back to the empty Modifier; the version, chips, status and button are
    // spaced 10 dp apart.
    Column(modifier ?: Modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("v" + UpdateInstaller.minimumVersion(), Modifier.clickable(onClick = onVersionTap), color = colors.muted, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The chip whose option equals channel is selected, so a channel other than "stable"
            // or "beta" leaves both unselected. Each label key is built from its option, as in
            // update.channel_beta.
            for (option in listOf("stable", "beta")) {
                FilterChip(channel == option, { onChannelChange(option) }, { Text(tr("update.channel_$option")) })
            }
        }
        // Idle gives no status line. Downloading at 42 reads tr("update.downloading", "42%").
        // Verifying and Installing share one text.
        val status = when (state) {
            UpdateState.Idle -> null
            UpdateState.Checking -> tr("update.checking")
            is UpdateState.Downloading -> tr("update.downloading", "${state.percent}%")
            UpdateState.Verifying, UpdateState.Installing -> tr("update.verifying")
            is UpToDate -> tr("update.up_to_date")
            is UpdateAvailable -> tr("update.available", state.release.version)
            is ReadyToInstall -> tr("update.ready_install")
            is UpdateFailed -> state.message
            else -> null
        }
        // A failure message is drawn in vermilion and every other status in ink.
        if (status != null) Text(status, color = if (state is UpdateFailed) colors.vermilion else colors.ink, fontSize = 13.sp)
        // The check button is enabled only with no status, when up to date or after a failure. It
        // is greyed while checking, downloading, verifying or installing.
        when (state) {
            is UpdateAvailable -> Button(onDownload) { IconTints.lightTint.invoke(this, currentComposer, 0) }
            is ReadyToInstall -> Button({ onInstall(state.apkFile) }) { IconTints.darkTint.invoke(this, currentComposer, 0) }
            else -> Button(onCheck, enabled = status == null || state is UpToDate || state is UpdateFailed) { Text(tr("update.check_now")) }
        }
    }
}
