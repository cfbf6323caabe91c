/*
 * Icons of the settings rows and buttons.
 */
package app.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.VisibilityOff

val hubIcon get() = Icons.Rounded.Hub

fun getTuneIcon() = Icons.Rounded.Tune

fun getAddIcon() = Icons.Rounded.Add

fun getArrowForwardIcon() = Icons.AutoMirrored.Rounded.ArrowForward

fun contentPasteIcon() = Icons.Rounded.ContentPaste

fun refreshIcon() = Icons.Rounded.Refresh

fun searchIcon() = Icons.Rounded.Search

fun visibilityOffIcon() = Icons.Rounded.VisibilityOff
