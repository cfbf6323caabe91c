/*
 * Lays out the sheet as a scrolling column: the app name, then one row per window with a thumbnail
 * or icon, a title, and an optional close control. Two pieces of state are shared with the caller.
 * `menu` holds the id of the window whose dropdown is open. `confirming` receives the window the
 * user picked to close. A row tap runs `onDismiss` and then `onSelect`. The close path runs in
 * steps: the button sets `menu`, and the menu item clears `menu` and sets `confirming`.
 */
package ren.onekb.openuu

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import imaging.rememberImageBitmap
import app.ui.effects.PrineRenColors

/**
 * The bottom sheet's content column: the app's name followed by one row per window.
 * Tapping a row dismisses the sheet and selects that window; when control is allowed,
 * a trailing button opens a menu whose item asks for confirmation to close the window.
 */
internal class AppWindowSheetContent(
    private val colors: PrineRenColors,
    private val name: String,
    private val windows: List<AppWindowBrief>,
    private val active: Int,
    private val onDismiss: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val allowControl: Boolean,
    private val preview: (AppWindowBrief) -> String?,
    private val menu: MutableState<Int?>,
    private val confirming: MutableState<AppWindowBrief?>,
) {
    /**
     * Called with the caller's `ColumnScope`, so the sheet can be emitted as `sheet(this)`. The
     * layout is built entirely from the constructor values and the two shared states.
     */
    @Composable
    operator fun invoke(column: ColumnScope) {
        // `navigationBarsPadding` comes before `verticalScroll`. The inset is therefore applied
        // outside the scrolling area, and the last row can scroll clear of the navigation bar
        // rather than sit under it.
        Column(
            modifier = Modifier
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Text(
                text = name,
                color = colors.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // Rows follow the order of `windows`. An empty list leaves only the name heading.
            windows.forEach { w ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Exactly one row is marked when `active` matches a listed id. If no id
                    // matches, no row gets the check mark.
                    val isActive = w.windowId == active
                    // `weight(1f)` lets this clickable part take all width left over by the
                    // optional close button. Rows without the button are tappable across their
                    // full width.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .clickable(
                                onClick = {
                                    onDismiss()
                                    onSelect(w.windowId)
                                },
                            )
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Left glyph: a thumbnail of the window, or a generic window icon when none is available.
                        val thumb = rememberImageBitmap(preview(w))
                        // `clip` runs before `background`, so the tint and the cropped thumbnail
                        // both take the 6 dp rounded corners. The fixed 80×52 dp box keeps titles
                        // aligned whether or not a thumbnail exists.
                        Box(
                            modifier = Modifier
                                .size(80.dp, 52.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(colors.ink.copy(alpha = 0.08f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // `thumb` being null covers both a null `preview` result and whatever
                            // else `rememberImageBitmap` yields as null.
                            if (thumb != null) {
                                Image(
                                    bitmap = thumb,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Rounded.DesktopWindows,
                                    contentDescription = null,
                                    tint = colors.muted,
                                )
                            }
                        }
                        // Untitled windows are shown by their id, read as unsigned.
                        val title = w.title.ifBlank { "#" + w.windowId.toUInt() }
                        // Combines the check mark with the title. An untitled window with id -2
                        // reads "#4294967294", and if active, "✓  #4294967294".
                        val text = (if (isActive) "✓  " else "") + title
                        // Long titles stop at two lines with an ellipsis, so rows stay short
                        // enough for the thumbnail height.
                        Text(
                            text = text,
                            color = colors.ink,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The close control appears only when control is allowed and the window
                    // reports a positive owner pid. A zero or negative pid leaves the row without
                    // a button.
                    if (allowControl && w.ownerPid > 0) {
                        Box(
                            contentAlignment = Alignment.CenterEnd,
                        ) {
                            // Writes this window's id into the shared `menu` state. Because each
                            // dropdown compares against its own id, opening one row's menu closes
                            // any other.
                            IconButton(
                                onClick = { menu.value = w.windowId },
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = tr("workspace.close_window"),
                                    tint = colors.ink,
                                )
                            }
                            // The wrapping `Box` anchors the dropdown at the button's end.
                            // Dismissing it resets `menu` to null so no row matches.
                            DropdownMenu(
                                expanded = menu.value == w.windowId,
                                onDismissRequest = { menu.value = null },
                            ) {
                                // One tap closes the menu and stores the window in `confirming`.
                                // The window is not closed here; closing waits for whatever reads
                                // `confirming`.
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            text = tr("workspace.close_window"),
                                            color = colors.vermilion,
                                        )
                                    },
                                    onClick = {
                                        menu.value = null
                                        confirming.value = w
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
