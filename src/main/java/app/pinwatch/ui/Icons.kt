/*
 * Icons of the pin screens; verticalAlignBottomIcon holds the keyboard-focus icon once it has
 * been built.
 */
package app.pinwatch.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DesktopMac
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector

fun getDesktopMacIcon() = Icons.Rounded.DesktopMac

fun getArrowBackIcon() = Icons.AutoMirrored.Rounded.ArrowBack

fun getCloseIcon() = Icons.Rounded.Close

fun getSettingsIcon() = Icons.Rounded.Settings

/** The keyboard-focus icon once it has been built. */
var verticalAlignBottomIcon: ImageVector? = null

/** The torch-on icon of the scanner once it has been built. */
var flashlightOnIconCache: l0.f_2? = null
