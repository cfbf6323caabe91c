/*
 * Models the connection lifecycle as a closed set of phases, where Connected carries a host name
 * and Error a reason.
 */
package ren.onekb.openuu

sealed class ConnectionPhase {
    data object Idle : ConnectionPhase()
    data object Connecting : ConnectionPhase()
    data class Connected(val hostName: String) : ConnectionPhase()
    data class Error(val reason: String) : ConnectionPhase()

    val isConnected get() = this is Connected
    val isConnecting get() = this is Connecting
}
