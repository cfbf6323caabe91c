/*
 * Builds the lobby of a remote-connection app in Jetpack Compose: a device list with a header,
 * saved-device cards, nearby peers and a settings tab, plus bottom sheets for connecting and for
 * editing a saved device. LobbyScreen is the only composable that talks to OpenUUViewModel. It
 * collects the view model's state flows, keeps form inputs and sheet visibility in saveable local
 * state, and passes plain values and callbacks down to the private composables. The
 * connectionSource string decides which part of the UI shows the spinner and the error reason:
 * "manual" and "scan" route to the connect sheet, and a device book id routes to that entry's
 * card. Effects open the connect sheet for scanned pairings and for manual or scan errors, and
 * close it once the phase reports connected.
 */
package app.remote.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.Dialpad
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.LaptopMac
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import java.util.Locale
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.ConnectionPhase
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceProbeResult
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr
import app.ui.screens.ViewModelAction
import tabs.BottomTabBar
import theme.AppColors
import theme.AppMark
import theme.LocalAppColors
import app.ui.effects.Palette
import app.ui.effects.Palettes
import theme.hairline
import theme.paperGrain

/**
 * Renders the body of the connect sheet in one of two forms. With a scanned entry it hands off to
 * SavedDeviceConnect for that entry. Without one it shows a scan button, then a manual form with
 * mode chips, a target field and a PIN field. All state is hoisted: every edit goes back through a
 * callback to LobbyScreen, and the fields show only what the caller passes in. Error text reaches
 * this sheet only when connectionSource is "manual" or "scan".
 */
@Composable
internal fun ConnectSheetContent(
    colors: AppColors,
    palette: Palette,
    fieldColors: TextFieldColors,
    entry: DeviceBookEntry?,
    tailscaleReady: Boolean,
    connecting: Boolean,
    connectionSource: String?,
    errorReason: String?,
    mode: ConnectionMode,
    targetInput: String,
    tailscaleInput: String,
    pinInput: String,
    pinVisible: Boolean,
    onModeChange: (ConnectionMode) -> Unit,
    onTargetChange: (String) -> Unit,
    onTailscaleChange: (String) -> Unit,
    onPinChange: (String) -> Unit,
    onTogglePinVisible: () -> Unit,
    onScan: () -> Unit,
    onConnect: (String) -> Unit,
    onEntryModeChange: (DeviceBookEntry, ConnectionMode) -> Unit,
    onEntryAddressChange: (DeviceBookEntry, String) -> Unit,
    onEntryConnect: (DeviceBookEntry) -> Unit,
    onCancel: () -> Unit,
    onRemoveEntry: () -> Unit,
    onClose: () -> Unit,
) {
    // The sheet cannot be closed while a manual or scanned connection is in progress.
    val closeLocked = connecting && (connectionSource == "manual" || connectionSource == "scan")
    // In dark theme the scan button swaps ink and plate for its background and content. This is
    // the same pairing ChoicePill uses for a selected pill.
    val scanColor = if (colors.isDark) palette.ink else palette.plate
    val scanContentColor = if (colors.isDark) palette.plate else palette.onPlate
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // If there is no scanned entry, or the entry has a null alias, the add-device label is
            // used. The title is kept to one line and ellipsized.
            Text(
                text = entry?.displayAlias ?: tr("lobby.add_device"),
                modifier = Modifier.weight(1f),
                color = palette.ink,
                fontSize = 19.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Disabled by the same closeLocked rule that LobbyScreen applies in onDismissRequest.
            // While a manual or scan connection runs, the sheet cannot be closed by the icon, a
            // swipe or an outside tap.
            IconButton(onClick = onClose, modifier = Modifier.size(40.dp), enabled = !closeLocked) {
                Icon(
                    Icons.Rounded.Close,
                    contentDescription = null,
                    tint = palette.ink.copy(alpha = if (closeLocked) 0.35f else 1f),
                )
            }
        }
        if (entry != null) {
            // scanning is true only for source "scan", so the scanned entry's form shows a spinner
            // only for connections this sheet started. A connection from a lobby card shows its
            // state on the card instead.
            SavedDeviceConnect(
                entry = entry,
                tailscaleReady = tailscaleReady,
                connecting = connecting,
                scanning = connectionSource == "scan",
                error = if (connectionSource == "scan") errorReason else null,
                onModeChange = { onEntryModeChange(entry, it) },
                onAddressSave = { onEntryAddressChange(entry, it) },
                onConnect = { onEntryConnect(entry) },
                onCancel = onCancel,
            )
            // The remove button is hidden during any connection, so the scanned entry cannot be
            // cleared while a connection is in progress.
            if (!connecting) {
                TextButton(onClick = onRemoveEntry, modifier = Modifier.align(Alignment.End)) {
                    Text(tr("lobby.remove_device"))
                }
            }
        } else {
            // A single flag disables the scan button, the mode chips and both fields together
            // during any connection, whatever its source.
            val enabled = !connecting
            Surface(
                onClick = onScan,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                color = scanColor,
                contentColor = scanContentColor,
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.QrCodeScanner, null, Modifier.size(18.dp), tint = scanContentColor)
                    Text(tr("pair.scan_qr"), color = scanContentColor, fontWeight = FontWeight.SemiBold)
                }
            }
            Text(
                text = tr("pair.scan_prompt"),
                color = palette.label,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
            Spacer(Modifier.fillMaxWidth().height(2.dp).hairline(1f, colors.isDark))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Dialpad, null, Modifier.size(16.dp), tint = palette.label)
                Text(
                    text = tr("lobby.otp_connect"),
                    color = palette.label,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            ConnectionModeSelector(mode, enabled, onModeChange)
            // The mode picks which of two separate inputs the field shows and edits. Switching to
            // TAILSCALE shows tailscaleInput and leaves targetInput unchanged. For example, type
            // "abc", switch to TAILSCALE and the field is empty; switch back and "abc" returns.
            val tailscale = mode == ConnectionMode.TAILSCALE
            val target = if (tailscale) tailscaleInput else targetInput
            OutlinedTextField(
                value = target,
                onValueChange = { if (tailscale) onTailscaleChange(it) else onTargetChange(it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                placeholder = {
                    Text(
                        if (tailscale) tr("connection.tailscale_address") else tr("lobby.target_hint"),
                        color = colors.muted,
                    )
                },
                trailingIcon = {
                    if (target.isNotEmpty()) {
                        // The clear button empties only the input that belongs to the current
                        // mode, through the matching callback.
                        IconButton(onClick = { if (tailscale) onTailscaleChange("") else onTargetChange("") }) {
                            Icon(Icons.Rounded.Close, null, tint = colors.muted)
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors,
            )
            // The PIN is masked unless pinVisible is set. The Ascii keyboard allows letters as
            // well as digits, unlike the NumberPassword field in LobbyScreen's pairing prompt.
            OutlinedTextField(
                value = pinInput,
                onValueChange = onPinChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                placeholder = { Text(tr("pair.pin_hint"), color = colors.muted) },
                trailingIcon = {
                    IconButton(onClick = onTogglePinVisible) {
                        Icon(
                            if (pinVisible) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                            null,
                            tint = colors.muted,
                        )
                    }
                },
                visualTransformation = if (pinVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors,
            )
            // The readiness hint needs TAILSCALE mode, an idle state and no error reason at all.
            // An error of any source therefore hides it, even one this sheet does not display.
            if (tailscale && !tailscaleReady && !connecting && errorReason == null) {
                HintText(tr("connection.tailscale_enable_phone"))
            }
            // The spinner counts only manual connections, but canConnect is false during any
            // connection. For example, while a scan connection runs, this button is disabled and
            // shows no spinner. A blank target such as "  " also disables it, while the PIN is
            // never checked. onConnect sends the target of the current mode.
            ConnectActions(
                connecting = connecting && connectionSource == "manual",
                canConnect = !target.isBlank() && !connecting,
                error = if (connectionSource == "manual") errorReason else null,
                onConnect = { onConnect(target) },
                onCancel = onCancel,
            )
        }
    }
}

/**
 * Shows one of two layouts, chosen by connecting. While connecting, it shows a spinner row with a
 * cancel button. When idle, it shows an optional error hint above a full-width connect button. The
 * BringIntoViewRequester is attached only to the spinner row, and the effect is keyed on
 * connecting. So when connecting turns true, the enclosing scroll container (the sheet's
 * verticalScroll) scrolls the new row into view once. When connecting turns false, the effect does
 * nothing. The error appears only in the idle branch, so starting a new attempt hides the previous
 * error.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ConnectActions(
    connecting: Boolean,
    canConnect: Boolean,
    error: String?,
    onConnect: () -> Unit,
    onCancel: () -> Unit,
) {
    val colors = LocalAppColors.current
    val bringIntoView = remember { BringIntoViewRequester() }
    LaunchedEffect(connecting) {
        if (connecting) {
            bringIntoView.bringIntoView()
        }
    }
    if (connecting) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).bringIntoViewRequester(bringIntoView),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(Modifier.size(17.dp), color = colors.accent, strokeWidth = 2.dp)
            Text(tr("btn.connecting"), Modifier.weight(1f), color = colors.text)
            TextButton(onClick = onCancel) {
                Text(tr("btn.cancel"))
            }
        }
    } else {
        if (error != null) {
            HintText(error)
        }
        Button(
            onClick = onConnect,
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = canConnect,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent, contentColor = colors.onAccent),
        ) {
            Text(tr("btn.connect"))
        }
    }
}

/**
 * Warning-coloured small text, used for error reasons and readiness hints in both sheets and in
 * the saved-device form.
 */
@Composable
internal fun HintText(text: String) {
    val colors = LocalAppColors.current
    Text(text, color = colors.warning, style = MaterialTheme.typography.bodySmall)
}

/**
 * Draws a row of one FilterChip per ConnectionMode entry, in declaration order, each labelled with
 * the raw enum name. Only the chip equal to mode is marked selected. Clicking any enabled chip,
 * including the one already selected, calls onSelect with that option, so the caller must handle
 * repeats. When enabled is false, no chip responds.
 */
@Composable
fun ConnectionModeSelector(
    mode: ConnectionMode,
    enabled: Boolean = true,
    onSelect: (ConnectionMode) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (option in ConnectionMode.entries) {
            FilterChip(
                selected = option == mode,
                onClick = { onSelect(option) },
                label = { Text(option.name) },
                enabled = enabled,
            )
        }
    }
}

/**
 * Connect form for an existing device book entry. The chips write the mode back through
 * onModeChange, so the branch shown follows entry.connectionMode only after the caller stores the
 * change and passes the updated entry. In TAILSCALE mode, when idle, the form offers an editable
 * address draft that must be saved before connecting. Every other mode, and any mode during a
 * connection, falls through to the branch gated on prineRenAvailable.
 */
@Composable
internal fun SavedDeviceConnect(
    entry: DeviceBookEntry,
    tailscaleReady: Boolean,
    connecting: Boolean,
    scanning: Boolean,
    error: String?,
    onModeChange: (ConnectionMode) -> Unit,
    onAddressSave: (String) -> Unit,
    onConnect: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ConnectionModeSelector(entry.connectionMode, !connecting, onModeChange)
        val tailscale = entry.connectionMode == ConnectionMode.TAILSCALE
        if (tailscale && !connecting) {
            // The draft is keyed on both the entry id and its stored address. It therefore resets
            // when the entry changes or when a save updates the stored value, and it survives
            // configuration changes in between. For example, with stored "a" the user types "b"
            // and saves; the key becomes "b", the draft is re-seeded with "b", and the Save button
            // disappears.
            var address by rememberSaveable(entry.id, entry.tailscaleAddress) {
                mutableStateOf(entry.tailscaleAddress)
            }
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("connection.tailscale_address")) },
                singleLine = true,
            )
            // The hint is skipped whenever an error is shown, so only one warning line appears
            // under the field.
            if (!tailscaleReady && error == null) {
                HintText(tr("connection.tailscale_enable_phone"))
            }
            // Save appears only while the draft differs from the stored address. It is the only
            // way to make the Connect button below usable after an edit.
            if (address != entry.tailscaleAddress) {
                TextButton(onClick = { onAddressSave(address) }) {
                    Text(tr("btn.save"))
                }
            }
            // Connecting is only offered once the edited address has been saved.
            ConnectActions(
                connecting = false,
                canConnect = !address.isBlank() && address == entry.tailscaleAddress,
                error = error,
                onConnect = onConnect,
                onCancel = onCancel,
            )
        } else {
            // The prineRen hint appears only outside TAILSCALE, when prineRenAvailable is false, no
            // connection is running and no error is shown.
            if (!tailscale && !entry.prineRenAvailable && !connecting && error == null) {
                HintText(tr("connection.prineren_enable_computer"))
            }
            // The spinner appears only when this form's scan connection is active. canConnect
            // needs prineRenAvailable, so an entry without it keeps the button disabled in every
            // state of this branch.
            ConnectActions(
                connecting = connecting && scanning,
                canConnect = !connecting && entry.prineRenAvailable,
                error = error,
                onConnect = onConnect,
                onCancel = onCancel,
            )
        }
    }
}

/**
 * Card for both saved entries and nearby peers. A tap calls onConnect when ready; otherwise it
 * calls onPinConnect when pinReady. The surface is disabled when neither holds. The card shrinks
 * to 98 percent while pressed and dims to 78 percent alpha when it is neither online nor ready.
 * The edit button is separate from the tap target and is disabled only by busy. When a status
 * appears on a ready card, the list scrolls that card into view.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun renderDeviceCard(
    name: String,
    address: String?,
    detail: String?,
    online: Boolean,
    ready: Boolean,
    pinReady: Boolean,
    status: String?,
    checking: Boolean,
    busy: Boolean,
    palette: Palette,
    onPinConnect: () -> Unit,
    onConnect: () -> Unit,
    onEdit: () -> Unit,
) {
    val bringIntoView = remember { BringIntoViewRequester() }
    // Keyed on ready and status, so the scroll runs again only when one of them changes. A status
    // on a card that is not ready does not scroll.
    LaunchedEffect(ready, status) {
        if (ready && status != null) {
            bringIntoView.bringIntoView()
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val colors = LocalAppColors.current
    // For example, an offline saved entry while idle has online and ready both false. Its surface
    // and icon get 0.78 alpha, while the name keeps full ink.
    val alpha = if (!online && !ready) 0.78f else 1f
    // Lowercasing with Locale.ROOT keeps the keyword match independent of the device language's
    // case rules. A name containing any of the five keywords, such as "Work Notebook", gets the
    // laptop icon. Any other name, such as "Office Tower", gets the desktop icon.
    val lowerName = name.lowercase(Locale.ROOT)
    val icon = if (
        !lowerName.contains("macbook") &&
        !lowerName.contains("laptop") &&
        !lowerName.contains("notebook") &&
        !lowerName.contains("thinkpad") &&
        !lowerName.contains("matebook")
    ) {
        Icons.Rounded.Computer
    } else {
        Icons.Rounded.LaptopMac
    }
    // ready wins when both flags hold. For saved entries LobbyScreen wires both callbacks to the
    // same connectDevice call, and nearby peers pass pinReady false.
    Surface(
        onClick = {
            if (ready) {
                onConnect()
            } else if (pinReady) {
                onPinConnect()
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)
            .bringIntoViewRequester(bringIntoView)
            .graphicsLayer {
                // pressed is read inside the graphicsLayer block, so a press updates only the
                // layer's scale, not the content. Both axes use the same factor, so the card
                // shrinks around its centre.
                val scale = if (pressed) 0.98f else 1f
                scaleX = scale
                scaleY = scale
            },
        enabled = ready || pinReady,
        shape = RoundedCornerShape(14.dp),
        color = colors.surface.copy(alpha = alpha),
        border = BorderStroke(0.8.dp, colors.border),
        interactionSource = interactionSource,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = palette.ink.copy(alpha = alpha))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    text = name,
                    color = palette.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle is the first non-null of status, address and detail. A status such
                // as an error reason therefore replaces the address line while it is set.
                val subtitle = status ?: address ?: detail
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = palette.label,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The small spinner next to the edit button is shown only while checking is true.
            if (checking) {
                CircularProgressIndicator(Modifier.size(14.dp), color = palette.label, strokeWidth = 1.6.dp)
            }
            // The edit button follows busy, not the tap target's enabled state. An offline card
            // can still be edited while the lobby is idle.
            IconButton(onClick = onEdit, modifier = Modifier.size(34.dp), enabled = !busy) {
                Icon(Icons.Rounded.Edit, null, Modifier.size(17.dp), tint = palette.label)
            }
        }
    }
}

/**
 * Full-width row that calls onClick. LobbyScreen passes showConnectSheet as expanded, so the
 * chevron points up while the connect sheet is open. The clickable sits on the inner row and has
 * no enabled flag, unlike the header's add button.
 */
@Composable
internal fun AddDeviceButton(
    colors: AppColors,
    palette: Palette,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp),
        shape = RoundedCornerShape(14.dp),
        color = colors.surface,
        border = BorderStroke(0.8.dp, colors.border),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(30.dp).clip(CircleShape).background(colors.accentContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Add, null, Modifier.size(18.dp), tint = colors.onAccent)
            }
            Text(
                text = tr("lobby.add_device"),
                modifier = Modifier.weight(1f),
                color = colors.text,
                fontWeight = FontWeight.Medium,
            )
            Icon(
                if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                null,
                tint = palette.label,
            )
        }
    }
}

/**
 * Top block of the device list: app mark, title, a round add button, then a status line with a dot
 * and a summary, followed by a divider. The summary has three cases. With no devices it shows the
 * tagline; while checking it shows the checking text; otherwise it shows the online summary. For
 * example, 3 devices with 2 online and checking false gives the online summary with "2" and "3"
 * and a green dot. With 0 online the same text is shown muted beside a faded dot.
 */
@Composable
internal fun LobbyHeader(
    colors: AppColors,
    palette: Palette,
    deviceCount: Int,
    onlineCount: Int,
    checking: Boolean,
    addEnabled: Boolean,
    onAdd: () -> Unit,
) {
    // The label is computed once and used as the accessibility description of the icon-only add
    // button, whose Icon passes null as its own description.
    val addLabel = tr("lobby.add_device")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.background, RectangleShape)
            .padding(horizontal = 22.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppMark(28.dp, Modifier.clip(RoundedCornerShape(7.dp)))
            Text(
                text = tr("app.name"),
                modifier = Modifier.weight(1f),
                color = colors.text,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.4).sp,
            )
            // A 44dp outer circle is the touch target, with a 38dp visual well inside it. The
            // clickable carries the Button role and the enabled flag, and the icon turns muted
            // when it is disabled.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .semantics { contentDescription = addLabel }
                    .clickable(enabled = addEnabled, role = Role.Button, onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(colors.iconWell, RectangleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Add,
                        null,
                        Modifier.size(20.dp),
                        tint = if (addEnabled) colors.accent else colors.muted,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // healthy needs at least one device and at least one online. It sets the dot colour
            // and the summary's colour and weight. The text itself is chosen separately below.
            val healthy = deviceCount > 0 && onlineCount > 0
            Spacer(
                Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(if (healthy) colors.online else colors.muted.copy(alpha = 0.4f), RectangleShape),
            )
            // checking is considered only when devices exist. With an empty device book the
            // tagline is shown even while probes are pending.
            val summary = when {
                deviceCount == 0 -> tr("app.tagline")
                checking -> tr("lobby.checking_status")
                else -> tr("lobby.online_summary", onlineCount.toString(), deviceCount.toString())
            }
            // The "tnum" OpenType feature selects tabular digits, so the counts in the summary
            // keep a fixed width as they change.
            Text(
                text = summary,
                color = if (healthy) colors.text else colors.muted,
                fontSize = 12.5.sp,
                fontWeight = if (healthy) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
        }
    }
    // The divider is emitted after the column, as a sibling inside the same caller slot, so it
    // spans the full width without the column's horizontal padding.
    HorizontalDivider(thickness = 0.6.dp, color = colors.border)
}

/**
 * Square pill with three looks, where highlighted takes priority over selected. Highlighted shows
 * a faint ink fill, an outline and a check icon. Selected shows a solid theme-inverted fill, no
 * border and a check icon. Otherwise it shows a faint fill, an outline and an add icon.
 */
@Composable
internal fun ChoicePill(selected: Boolean, highlighted: Boolean, dark: Boolean, palette: Palette) {
    val container = if (highlighted) {
        palette.ink.copy(alpha = 0.08f)
    } else if (selected) {
        if (dark) palette.ink else palette.plate
    } else {
        palette.ink.copy(alpha = 0.07f)
    }
    val content = if (highlighted) {
        palette.ink
    } else if (selected) {
        if (dark) palette.plate else palette.onPlate
    } else {
        palette.label
    }
    Surface(
        modifier = Modifier.height(34.dp),
        shape = RoundedCornerShape(7.dp),
        color = container,
        border = if (selected && !highlighted) null else BorderStroke(1.dp, palette.outline),
    ) {
        Box(Modifier.padding(horizontal = 10.dp), contentAlignment = Alignment.Center) {
            Icon(
                if (highlighted || selected) Icons.Rounded.Check else Icons.Rounded.Add,
                null,
                Modifier.size(16.dp),
                tint = content,
            )
        }
    }
}

/**
 * Status line under the add button. A hairline is drawn above it only when saved devices exist.
 * While nearby discovery runs it shows a small spinner and the scanning text; otherwise it shows a
 * wifi icon and the empty-nearby text.
 */
@Composable
internal fun NoNearbyHint(showDivider: Boolean, scanning: Boolean, dark: Boolean, palette: Palette) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)
            .padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (showDivider) {
            Spacer(Modifier.fillMaxWidth().height(2.dp).hairline(0.45f, dark))
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (scanning) {
                CircularProgressIndicator(Modifier.size(12.dp), color = palette.hint, strokeWidth = 1.6.dp)
                Text(tr("lobby.scanning_nearby"), color = palette.hint, fontSize = 12.sp)
            } else {
                Icon(Icons.Rounded.Wifi, null, Modifier.size(14.dp), tint = palette.hint)
                Text(tr("lobby.nearby_new_empty"), color = palette.hint, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Root of the lobby. View-model flows are the source of truth for the connection phase, the device
 * book, probes and pairing, while tab choice, inputs and sheet flags live in saveable local state.
 * The edit sheet, connect sheet and pairing dialog are emitted before the main column. Being
 * separate windows, they do not change its layout.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LobbyScreen(viewModel: OpenUUViewModel) {
    val colors = LocalAppColors.current
    val palette = if (colors.isDark) Palettes.dark else Palettes.light
    val showsPairingPinPrompt by viewModel.showsPairingPinPrompt.collectAsState()
    val connectionPhase by viewModel.connectionPhase.collectAsState()
    val discoveredPeers by viewModel.discoveredPeers.collectAsState()
    val discoveringNearby by viewModel.isDiscoveringNearby.collectAsState()
    val deviceBook by viewModel.deviceBook.collectAsState()
    val probeResults by viewModel.probeResults.collectAsState()
    val savedTargetInput by viewModel.savedTargetInput.collectAsState()
    val savedPinInput by viewModel.savedPinInput.collectAsState()
    val connectionSource by viewModel.connectionSource.collectAsState()
    val scannedPairing by viewModel.scannedPairing.collectAsState()
    val tailscaleReady by viewModel.tailscaleReady.collectAsState()
    // This is non-null only in the Error phase. Each consumer filters it further by
    // connectionSource, so one error shows in at most one place.
    val errorReason = (connectionPhase as? ConnectionPhase.Error)?.reason

    var selectedTab by rememberSaveable { mutableStateOf(LobbyTab.DEVICES) }
    var targetInput by rememberSaveable { mutableStateOf(savedTargetInput) }
    var pinInput by rememberSaveable { mutableStateOf(savedPinInput) }
    // A fresh screen starts in the first declared ConnectionMode. The choice is kept across
    // configuration changes but is not written back to the view model.
    var connectionMode by rememberSaveable { mutableStateOf(ConnectionMode.entries.first()) }
    var tailscaleInput by rememberSaveable { mutableStateOf("") }
    var pinVisible by rememberSaveable { mutableStateOf(false) }
    val connectSheetState = rememberSaveable { mutableStateOf(false) }
    var showConnectSheet by connectSheetState
    var editingDeviceId by rememberSaveable { mutableStateOf<String?>(null) }
    var connectionDeviceId by rememberSaveable { mutableStateOf<String?>(null) }
    // Plain remember, unlike the inputs, so a refresh in progress is not restored after a
    // configuration change.
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // A non-null scanned pairing switches to the devices tab and opens the sheet, which then shows
    // the saved-device form for that entry. The effect is keyed on the pairing, so it runs again
    // only when the pairing changes.
    LaunchedEffect(scannedPairing) {
        if (scannedPairing != null) {
            selectedTab = LobbyTab.DEVICES
            showConnectSheet = true
        }
    }
    // A connected phase closes the sheet. An error from a manual or scan attempt reopens it on the
    // devices tab, so the error is visible even after the scanner closed the sheet. An error from
    // a card, whose source is an entry id, leaves the sheet alone and shows on that card.
    LaunchedEffect(connectionPhase, connectionSource) {
        if (connectionPhase.isConnected) {
            showConnectSheet = false
        } else if (
            connectionPhase is ConnectionPhase.Error &&
            (connectionSource == "manual" || connectionSource == "scan")
        ) {
            selectedTab = LobbyTab.DEVICES
            showConnectSheet = true
        }
    }
    // The effect also runs on first composition with the same value. After that, each new value
    // emitted by the view model overwrites whatever is in the field.
    LaunchedEffect(savedTargetInput) {
        targetInput = savedTargetInput
    }
    LaunchedEffect(savedPinInput) {
        pinInput = savedPinInput
    }

    val context = LocalContext.current
    // The scanner returns its text here; a scan that gives no pairing closes the connect sheet.
    val scanner = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult(), CurtainResultCallback(1, connectSheetState, viewModel))
    // Only a grant acts. It closes the sheet and opens the scanner, the same two steps as onScan's
    // granted path. A denial leaves the sheet open and does nothing else.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            showConnectSheet = false
            ViewModelAction(scanner as d.i_2<*, *>, context)()
        }
    }
    // Read once per composition and fed to every enabled flag below, so all controls switch
    // together.
    val connecting = connectionPhase.isConnecting
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.text,
        unfocusedTextColor = colors.text,
        focusedContainerColor = colors.field,
        unfocusedContainerColor = colors.field,
        cursorColor = colors.accent,
        focusedBorderColor = colors.accent,
        unfocusedBorderColor = colors.border,
        focusedLabelColor = colors.accent,
        unfocusedPlaceholderColor = colors.muted,
    )

    // Peers that are already in the device book are not offered again.
    val newPeers = remember(discoveredPeers, deviceBook) {
        // A peer is dropped if any entry matches it by a non-blank deviceId or by a deviceCode of
        // exactly nine characters. A peer with a blank deviceId and a code of another length
        // therefore always stays in the list. A blank id never matches anything, even an entry
        // whose remoteDeviceId is also blank.
        discoveredPeers.filter { peer ->
            deviceBook.none { entry ->
                (!peer.deviceId.isBlank() && entry.remoteDeviceId == peer.deviceId) ||
                    (peer.deviceCode.length == 9 && entry.deviceCode == peer.deviceCode)
            }
        }
    }
    val onlineCount = remember(deviceBook, probeResults) {
        // A missing probe counts as offline. For example, entries a, b and c with probes {a:
        // online, b: offline} give 1.
        deviceBook.count { entry -> probeResults[entry.id]?.online == true }
    }
    // True while saved devices exist but none has been probed yet.
    val awaitingProbe = remember(deviceBook, probeResults) {
        // This turns false as soon as any one entry has a probe result. Each card's spinner, which
        // needs both a missing probe and this flag, then disappears on every card at once, even
        // for entries still unprobed.
        deviceBook.isNotEmpty() && deviceBook.none { entry -> probeResults.containsKey(entry.id) }
    }

    // If the edited entry leaves the book, firstOrNull returns null and the sheet disappears.
    // editingDeviceId itself stays set.
    val editingEntry = deviceBook.firstOrNull { it.id == editingDeviceId }
    // The sheet is hidden while connecting or connected, but editingDeviceId is not cleared. The
    // sheet reappears once the connection ends without connecting.
    if (editingEntry != null && !connecting && !connectionPhase.isConnected) {
        DeviceEditSheet(
            entry = editingEntry,
            tailscaleReady = tailscaleReady,
            onSave = { alias, address -> viewModel.updateDevice(editingEntry.id, alias, address) },
            onRemove = { viewModel.deleteDeviceBookEntry(editingEntry.id) },
            onReset = { viewModel.resetDevice(editingEntry.id) },
            onConnection = { connectionDeviceId = editingEntry.id; editingDeviceId = null },
            onDismiss = { editingDeviceId = null },
        )
    }
    // The saved device's sheet of its connection method, opened from the edit sheet's menu.
    val connectionEntry = deviceBook.firstOrNull { it.id == connectionDeviceId }
    if (connectionEntry != null && !connecting && !connectionPhase.isConnected) {
        val close = { connectionDeviceId = null }
        ModalBottomSheet(onDismissRequest = close, containerColor = palette.sheet, contentColor = palette.ink) {
            ConnectionSheetContent(
                remember { mutableStateOf(false) }, connectionEntry, colors,
                remember(connectionEntry) { mutableStateOf(connectionEntry.connectionMode) },
                remember(connectionEntry) { mutableStateOf(connectionEntry.tailscaleAddress) }, tailscaleReady,
                { mode, address -> viewModel.changeConnectionMode(connectionEntry, mode, address) }, close,
                DeviceEntryActions(viewModel, connectionEntry, 0) as () -> Unit, { viewModel.resetDevice(connectionEntry.id) },
            )(this)
        }
    }

    // Hidden while connected, even if showConnectSheet is still true. The connection-phase effect
    // also sets it to false on connect.
    if (showConnectSheet && !connectionPhase.isConnected) {
        // Must match the closeLocked rule in ConnectSheetContent, so that the close icon and the
        // dismiss request agree.
        val closeLocked = connecting && (connectionSource == "manual" || connectionSource == "scan")
        // skipPartiallyExpanded makes the sheet open straight to full height, so the whole form is
        // visible at once.
        // While closeLocked holds, the sheet refuses to move to hidden on a swipe, an outside tap or
        // the back key.
        val locked by rememberUpdatedState(closeLocked)
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = { it != SheetValue.Hidden || !locked },
        )
        ModalBottomSheet(
            onDismissRequest = {
                if (!closeLocked) {
                    showConnectSheet = false
                    // Dismissing also clears a scanned pairing, so the next opening shows the
                    // manual form instead of the old entry.
                    if (scannedPairing != null) {
                        viewModel.dismissScannedPairing()
                    }
                }
            },
            sheetState = sheetState,
            properties = ModalBottomSheetProperties(shouldDismissOnBackPress = !closeLocked),
            containerColor = colors.surface,
            contentColor = colors.text,
        ) {
            // onConnect reads pinInput and connectionMode from this scope at click time. The
            // target comes from the sheet, which picks the input that belongs to the current mode.
            ConnectSheetContent(
                colors = colors,
                palette = palette,
                fieldColors = fieldColors,
                entry = scannedPairing,
                tailscaleReady = tailscaleReady,
                connecting = connecting,
                connectionSource = connectionSource,
                errorReason = errorReason,
                mode = connectionMode,
                targetInput = targetInput,
                tailscaleInput = tailscaleInput,
                pinInput = pinInput,
                pinVisible = pinVisible,
                onModeChange = { connectionMode = it },
                onTargetChange = { targetInput = it },
                onTailscaleChange = { tailscaleInput = it },
                onPinChange = { pinInput = it },
                onTogglePinVisible = { pinVisible = !pinVisible },
                onScan = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // The sheet is closed before the scanner opens. An error from the scan
                        // later reopens it through the connection-phase effect.
                        showConnectSheet = false
                        ViewModelAction(scanner as d.i_2<*, *>, context)()
                    } else {
                        // Without the camera permission, the system request is launched. The
                        // scanner then opens only from the launcher's callback, after a grant.
                        cameraPermission.launch(Manifest.permission.CAMERA)
                    }
                },
                onConnect = { target -> viewModel.connectSmart(target, pinInput, connectionMode) },
                onEntryModeChange = { entry, mode -> viewModel.changeConnectionMode(entry, mode) },
                onEntryAddressChange = { entry, address -> viewModel.changeConnectionMode(entry, ConnectionMode.TAILSCALE, address) },
                onEntryConnect = { entry -> viewModel.connectToDeviceBookEntry(entry) },
                onCancel = { viewModel.disconnect() },
                onRemoveEntry = {
                    viewModel.dismissScannedPairing()
                    showConnectSheet = false
                },
                onClose = {
                    showConnectSheet = false
                    if (scannedPairing != null) {
                        viewModel.dismissScannedPairing()
                    }
                },
            )
        }
    }

    // pairingPin uses plain remember inside this branch. It leaves composition when the prompt
    // hides, so each new prompt starts empty.
    if (showsPairingPinPrompt) {
        var pairingPin by remember { mutableStateOf("") }
        // An outside tap and the cancel button both call dismissPairingPinPrompt. OK submits
        // whatever is typed, including an empty string.
        AlertDialog(
            onDismissRequest = viewModel::dismissPairingPinPrompt,
            confirmButton = {
                TextButton(onClick = { viewModel.retryPairing(pairingPin) }) {
                    Text(tr("btn.ok"))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissPairingPinPrompt() }) {
                    Text(tr("btn.cancel"))
                }
            },
            title = { Text(tr("pair.enter_pin")) },
            text = {
                OutlinedTextField(
                    value = pairingPin,
                    onValueChange = { pairingPin = it },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background, RectangleShape)
            .paperGrain(colors.isDark)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Fades between the two tabs. The Settings tab can be entered only while idle, because its
        // tab callback ignores taps during a connection. If a connection starts while Settings is
        // open, the tab stays on Settings.
        AnimatedContent(
            targetState = selectedTab,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "Devices tab",
        ) { tab ->
            when (tab) {
                // The list order is: header, section header, saved cards keyed by entry id, add
                // button, nearby hint, then new peers. The peers are given no key, so they are
                // identified by position.
                LobbyTab.DEVICES -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    item {
                        LobbyHeader(
                            colors = colors,
                            palette = palette,
                            deviceCount = deviceBook.size,
                            onlineCount = onlineCount,
                            checking = awaitingProbe,
                            addEnabled = !connecting,
                            onAdd = { showConnectSheet = true },
                        )
                    }
                    item {
                        SectionHeader(
                            title = tr("lobby.recent_devices"),
                            palette = palette,
                            dark = colors.isDark,
                            enabled = !refreshing && !connecting,
                            active = refreshing,
                            onAction = {
                                scope.launch {
                                    // refreshDiscoveryAndProbes runs inside the coroutine, so refreshing
                                    // stays true for the whole call. While it is true the button
                                    // is disabled and tinted as active. The scope belongs to this
                                    // composition, so leaving the screen cancels the refresh.
                                    refreshing = true
                                    viewModel.refreshDiscoveryAndProbes()
                                    refreshing = false
                                }
                            },
                        )
                    }
                    items(deviceBook, key = { it.id }) { entry ->
                        val probe: DeviceProbeResult? = probeResults[entry.id]
                        // The name falls back to deviceCode when there is no alias. ready needs an
                        // online probe and an idle state. The status shows the error only when
                        // connectionSource equals this entry's id.
                        renderDeviceCard(
                            name = entry.displayAlias ?: entry.deviceCode,
                            address = entry.tailscaleAddress,
                            detail = entry.connectionMode.name,
                            online = probe?.online == true,
                            ready = probe?.online == true && !connecting,
                            pinReady = entry.prineRenAvailable && !connecting,
                            status = if (connectionSource == entry.id) errorReason else null,
                            checking = probe == null && awaitingProbe,
                            busy = connecting,
                            palette = palette,
                            onPinConnect = { viewModel.connectToDeviceBookEntry(entry) },
                            onConnect = { viewModel.connectToDeviceBookEntry(entry) },
                            onEdit = { editingDeviceId = entry.id },
                        )
                    }
                    item {
                        AddDeviceButton(colors, palette, showConnectSheet, onClick = { showConnectSheet = true })
                    }
                    item {
                        NoNearbyHint(
                            showDivider = deviceBook.isNotEmpty(),
                            scanning = discoveringNearby,
                            dark = colors.isDark,
                            palette = palette,
                        )
                    }
                    // A peer card does not connect directly. It prefills the manual target with
                    // the peer's code, clears the PIN and opens the connect sheet.
                    items(newPeers) { peer ->
                        renderDeviceCard(
                            name = peer.deviceCode,
                            address = null,
                            detail = null,
                            online = true,
                            ready = !connecting,
                            pinReady = false,
                            status = null,
                            checking = false,
                            busy = connecting,
                            palette = palette,
                            onPinConnect = {},
                            onConnect = {
                                targetInput = peer.deviceCode
                                pinInput = ""
                                showConnectSheet = true
                            },
                            onEdit = {},
                        )
                    }
                }
                LobbyTab.SETTINGS -> SettingsScreen(viewModel)
            }
        }
        // Both tabs pass false as their fourth argument. The Settings tab's callback is the only
        // place the tab change is blocked during a connection.
        BottomTabBar(
            listOf(
                TabItem(
                    tr("lobby.recent_devices"),
                    Icons.Rounded.Computer,
                    selectedTab == LobbyTab.DEVICES,
                    false,
                    { selectedTab = LobbyTab.DEVICES },
                ),
                TabItem(
                    tr("wb.tab_settings"),
                    Icons.Rounded.Settings,
                    selectedTab == LobbyTab.SETTINGS,
                    false,
                    {
                        if (!connecting) {
                            selectedTab = LobbyTab.SETTINGS
                        }
                    },
                ),
            ),
            colors,
        )
    }
}

/**
 * Bottom sheet for editing a saved entry's alias and, in TAILSCALE mode, its address. The drafts
 * are keyed only on entry.id, so a change to the stored entry while the sheet is open does not
 * refresh the fields. Save calls onSave with both drafts and then onDismiss. The address draft is
 * sent even when its field is hidden; it then still holds the stored value. Remove calls onRemove
 * and then onDismiss, while Reset calls onReset and leaves the sheet open. The menu's connection
 * item, shown when onConnection is given, calls it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DeviceEditSheet(
    entry: DeviceBookEntry,
    tailscaleReady: Boolean,
    onSave: (String, String) -> Unit,
    onRemove: () -> Unit,
    onReset: () -> Unit,
    onConnection: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val colors = LocalAppColors.current
    val palette = if (colors.isDark) Palettes.dark else Palettes.light
    // A null alias becomes an empty draft. Saving without typing therefore passes "" as the alias.
    var alias by rememberSaveable(entry.id) { mutableStateOf(entry.displayAlias.orEmpty()) }
    var address by rememberSaveable(entry.id) { mutableStateOf(entry.tailscaleAddress) }
    // The overflow menu state is saved as well, so an open menu survives a configuration change
    // for the same entry.
    var menuExpanded by rememberSaveable(entry.id) { mutableStateOf(false) }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = palette.sheet,
        contentColor = palette.ink,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = tr("lobby.edit_device"),
                    modifier = Modifier.weight(1f),
                    color = palette.ink,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Rounded.MoreVert, tr("common.more_actions"), tint = palette.label)
                    }
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // The connection method, the favorite and a confirmed reset are in ConnectionSheetContent.
                        if (onConnection != null) DropdownMenuItem(text = { Text(tr("connection.mode")) }, onClick = onConnection)
                        DropdownMenuItem(
                            text = { Text(tr("btn.reset")) },
                            onClick = {
                                menuExpanded = false
                                onReset()
                            },
                        )
                        DropdownMenuItem(
                            text = { Text(tr("lobby.remove_device")) },
                            onClick = {
                                menuExpanded = false
                                onRemove()
                                onDismiss()
                            },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = alias,
                onValueChange = { alias = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("lobby.device_alias")) },
                singleLine = true,
            )
            // The address field and its readiness hint appear only for TAILSCALE entries. Unlike
            // the connect form, this hint does not depend on any error.
            if (entry.connectionMode == ConnectionMode.TAILSCALE) {
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr("connection.tailscale_address")) },
                    singleLine = true,
                )
                if (!tailscaleReady) {
                    HintText(tr("connection.tailscale_enable_phone"))
                }
            }
            Button(
                onClick = {
                    onSave(alias, address)
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = colors.accent, contentColor = colors.onAccent),
            ) {
                Text(tr("btn.save"))
            }
        }
    }
}

/**
 * Section title with an optional refresh button and a hairline underneath. The button is drawn
 * only when onAction is non-null. Its icon is tinted ink while active, the label colour while
 * enabled, and the label colour at 40 percent alpha while disabled.
 */
@Composable
internal fun SectionHeader(
    title: String,
    palette: Palette,
    dark: Boolean,
    enabled: Boolean,
    active: Boolean,
    onAction: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(38.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = palette.label,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.4.sp,
            )
            if (onAction != null) {
                IconButton(onClick = onAction, modifier = Modifier.size(40.dp), enabled = enabled) {
                    Icon(
                        Icons.Rounded.Refresh,
                        null,
                        Modifier.size(18.dp),
                        tint = if (active) palette.ink else palette.label.copy(alpha = if (enabled) 1f else 0.4f),
                    )
                }
            }
        }
        // This hairline uses full strength, while NoNearbyHint's divider uses 0.45, so the section
        // rule reads heavier than the nearby separator.
        Spacer(Modifier.fillMaxWidth().height(2.dp).hairline(1f, dark))
    }
}
