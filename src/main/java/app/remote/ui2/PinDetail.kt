/*
 * Screen state that names the pin whose detail page is shown.
 */
package app.remote.ui2

import app.prineren.remote.core.protocol.CompanionPinSummary

data class PinDetail(val pin: CompanionPinSummary) : ScreenState
