/*
 * The icons of the lobby's scan call-to-action row (ScanCtaContent), the project's own getters.
 */
package app.ui.icons

import app.ui.main.getArrowForwardIcon

object IconCache {
    fun cachedArrowIcon() = getArrowForwardIcon()

    fun trailingIcon() = getQrCodeScannerIcon()
}
