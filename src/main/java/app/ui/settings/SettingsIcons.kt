/*
 * Icons of the connection settings rows.
 */
package app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.Speed

fun getSpeedIcon() = Icons.Rounded.Speed

fun getReconnectIcon() = Icons.Rounded.Autorenew
