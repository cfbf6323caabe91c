/*
 * The scanner icon of the pin detail's handle action.
 */
package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.QrCodeScanner

fun getQrCodeScannerIcon() = Icons.Rounded.QrCodeScanner
