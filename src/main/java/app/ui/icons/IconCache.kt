/*
 * The icons of the lobby's scan call-to-action row (ScanCtaContent).
 */
package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.QrCodeScanner

object IconCache {
    fun cachedArrowIcon() = Icons.AutoMirrored.Rounded.ArrowForward

    fun trailingIcon() = Icons.Rounded.QrCodeScanner
}
