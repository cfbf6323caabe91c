/*
 * Renders one bot's card body from values the caller has already worked out: the status text, the
 * hint text, the colors and the capability flags all arrive as parameters, and nothing is computed
 * here beyond a few fallbacks and visibility checks. Every action button hands `summary` (and
 * usually `bot`) to `viewModel`, and the card never changes bot state itself. The profile menu's
 * open flag is a `MutableState` owned by the caller. That state is set true by the tune button and
 * reset to false on dismiss or on selection.
 */
package app.remote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CenterFocusStrong
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel

/**
 * Card body for a single bot: title row with status badge, optional status and hint lines,
 * and a horizontally scrollable row of actions.
 */
@Composable
fun BotLiveCardContent(
    bot: BotLive,
    statusLabel: String,
    isActiveBotPinCard: Boolean,
    colors: PrineRenColors,
    focusText: String,
    dotColor: Color,
    badgeColor: Color,
    summary: CompanionPinSummary,
    badgeTextColor: Color,
    supportsEditOrStopWorkflow: Boolean,
    supportsAiAgentEditing: Boolean,
    viewModel: OpenUUViewModel,
    supportsSave: Boolean,
    root: String,
    profileMenuOpen: MutableState<Boolean>,
) {
    // The 10.dp spacing applies between the title row, the optional status and hint blocks, and
    // the action row, so hidden blocks leave no gap.
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A small dot drawn in `dotColor`, placed before the title.
            Box(Modifier.size(8.dp).background(dotColor, CircleShape))
            // `ifBlank` falls back to `summary.appName` for an empty or whitespace-only name, so a
            // name of "  " shows the app name.
            val badgeTitle = bot.name.ifBlank { summary.appName }
            // `weight(1f)` gives the title all width left over after the dot and badge, so a long
            // name is cut to one ellipsized line while the badge keeps its full size.
            Text(
                badgeTitle,
                Modifier.weight(1f),
                color = colors.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A 999.dp corner radius is larger than half of any badge height, so the badge is
            // always drawn as a pill.
            Surface(shape = RoundedCornerShape(999.dp), color = badgeColor) {
                Text(
                    statusLabel,
                    Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color = badgeTextColor,
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
        }
        // The detailed status is only shown when it adds something to the badge text.
        if (bot.status.isNotBlank() && bot.status != statusLabel) {
            // Shown in `colors.emerald` when `isActiveBotPinCard` is true, otherwise in `colors.muted`.
            Text(
                bot.status,
                color = if (isActiveBotPinCard) colors.emerald else colors.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // The check is `isNotEmpty`, not `isNotBlank`, so a whitespace-only string still produces
        // an empty-looking hint row.
        if (focusText.isNotEmpty()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.chip)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With `Alignment.Top`, the 2.dp top padding lines the 14.dp icon up with the
                // first line of the hint rather than the middle of a multi-line block.
                Icon(
                    Icons.Rounded.CenterFocusStrong,
                    null,
                    Modifier.padding(top = 2.dp).size(14.dp),
                    tint = colors.secondary,
                )
                Text(
                    focusText,
                    color = colors.ink,
                    fontSize = 12.5.sp,
                    lineHeight = 17.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
        }
        // `horizontalScroll` lets the buttons run past the card width instead of squeezing.
        // `rememberScrollState` keeps the offset across recompositions.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The pause and resume toggle needs both the workflow flag and the AI-agent editing
            // flag.
            if (supportsEditOrStopWorkflow && supportsAiAgentEditing) {
                // A running bot can always be paused, but a paused bot is clickable only when
                // `bot.canResume`; for example, paused = true with canResume = false leaves the
                // button disabled.
                Surface(
                    onClick = { viewModel.updateLiveTask(summary.id, if (bot.paused) "botResume" else "botPause", bot.id) },
                    enabled = !bot.paused || bot.canResume,
                    shape = RoundedCornerShape(10.dp),
                    color = if (bot.paused) colors.panel else colors.chip,
                    contentColor = if (bot.paused) colors.secondary else colors.ink,
                ) {
                    Icon(
                        if (bot.paused) Icons.Rounded.PlayArrow else Icons.Rounded.Pause,
                        null,
                        Modifier.padding(8.dp),
                    )
                }
            }
            // The profile picker appears only when there is at least one profile and AI-agent
            // editing is supported.
            if (bot.profiles.isNotEmpty() && supportsAiAgentEditing) {
                // The `Box` wraps the button so the `DropdownMenu` opens anchored to it.
                Box {
                    Surface(
                        onClick = { profileMenuOpen.value = true },
                        shape = RoundedCornerShape(10.dp),
                        color = colors.panel,
                        contentColor = colors.secondary,
                    ) {
                        Icon(Icons.Rounded.Tune, null, Modifier.padding(8.dp))
                    }
                    DropdownMenu(
                        expanded = profileMenuOpen.value,
                        onDismissRequest = { profileMenuOpen.value = false },
                    ) {
                        // One item per profile, labelled with its name. A click closes the menu
                        // before asking `viewModel` to switch, so the menu is already closed
                        // whatever the switch does.
                        SettingsContentLambda(bot, profileMenuOpen, viewModel, summary).invoke(this, currentComposer, 0)
                    }
                }
            }
            // Saving acts on the whole `summary`, not on `bot`, so no bot is passed.
            if (supportsSave) {
                Surface(
                    onClick = { viewModel.saveBot(summary) },
                    shape = RoundedCornerShape(10.dp),
                    color = colors.accentSoft,
                    contentColor = colors.accent,
                ) {
                    Icon(Icons.Rounded.Save, null, Modifier.padding(8.dp))
                }
            }
            // The open-source button has no capability check and is always shown, passing `root`
            // along with `summary` and `bot`.
            Surface(
                onClick = { viewModel.openBotSource(summary, root, bot) },
                shape = RoundedCornerShape(10.dp),
                color = colors.panel,
                contentColor = colors.secondary,
            ) {
                Icon(Icons.Rounded.FolderOpen, null, Modifier.padding(8.dp))
            }
        }
    }
}
