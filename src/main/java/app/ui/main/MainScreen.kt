/*
 * Icons of the settings rows and buttons.
 */
@file:JvmName("MainScreenKt")
@file:JvmMultifileClass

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.prineren.remote.ui.screens.QrScannerScreen

/** The scanner's screen under the name its restart lambda (DelegateLambda kind 4) calls. */
@Composable
fun ActionBar(onBack: () -> Unit, onResult: (String) -> Unit) = QrScannerScreen(onBack, onResult)

val hubIcon get() = Icons.Rounded.Hub

/** The icons of the theme, language and about rows, each built on first use. */
var paletteIcon: ImageVector? = null
var languageIcon: ImageVector? = null
var infoIcon: ImageVector? = null

fun getTuneIcon() = Icons.Rounded.Tune

fun getAddIcon() = Icons.Rounded.Add

fun getArrowForwardIcon() = Icons.AutoMirrored.Rounded.ArrowForward

fun contentPasteIcon() = Icons.Rounded.ContentPaste

fun refreshIcon() = Icons.Rounded.Refresh

fun searchIcon() = Icons.Rounded.Search

fun visibilityOffIcon() = Icons.Rounded.VisibilityOff
