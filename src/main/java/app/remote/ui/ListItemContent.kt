/*
 * Draws one lazy-list row whose inputs change role with `mode`. In mode 0, `follows` holds
 * `FollowStatus` items and `joinedApps` holds a list of `RemoteAppSummary` used for lookup. In any
 * other mode, `follows` holds `DeviceBookEntry` items and `joinedApps` receives the tapped entry.
 * A mismatched type makes the casts throw `ClassCastException`.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.RemoteAppSummary

/**
 * Lazy list row. Mode 0 renders a followed app card, any other mode renders a device book entry.
 */
@Composable
fun LazyItemScope.ListItemContent(
    mode: Int,
    follows: List<Any?>,
    index: Int,
    joinedApps: MutableState<*>,
    theme: Any?,
) {
    when (mode) {
        0 -> {
            val status = follows[index] as FollowStatus
            // The bundle id is matched ignoring case and the first match wins. No match yields
            // null.
            @Suppress("UNCHECKED_CAST")
            val summary = (joinedApps.value as List<RemoteAppSummary>)
                .firstOrNull { it.bundleId.equals(status.bundleID, ignoreCase = true) }
            val colors = theme as PrineRenColors
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = colors.card,
                border = BorderStroke(0.8.dp, colors.outline),
            ) {
                // When a summary matches, its own casing of the bundle id is shown. Otherwise the
                // raw `status.bundleID` is shown, so the text differs only in letter case.
                Text(
                    summary?.bundleId ?: status.bundleID,
                    Modifier.padding(12.dp),
                    color = colors.ink,
                )
            }
        }
        else -> {
            val entry = follows[index] as DeviceBookEntry
            // A tap overwrites the `joinedApps` state with this entry, which in this mode makes
            // the state act as the current selection.
            TextButton(onClick = {
                @Suppress("UNCHECKED_CAST")
                (joinedApps as MutableState<Any?>).value = entry
            }) {
                Text(entry.toString())
            }
        }
    }
}
