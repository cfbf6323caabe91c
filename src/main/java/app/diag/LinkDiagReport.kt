/*
 * Holds raw link diagnostic measurements: the ok or error outcome, session and host details, local
 * and remote network traits such as NAT type, IPv6 and proxy, latency, jitter, loss and throughput
 * figures, and the host's streaming permissions and settings.
 */
package app.diag

data class LinkDiagReport(val ok: Boolean, val error: String?, val isLiveSession: Boolean, val hostName: String?, val hostOs: String?, val linkMode: String?, val transportProtocol: String?, val remoteAddr: String?, val isIpv6: Boolean, val localHasIpv6: Boolean, val localTunDetected: Boolean, val localTunInterface: String?, val localProxyDetected: Boolean, val localProxyDetail: String?, val localNatType: String?, val remoteNatType: String?, val remoteHasIpv6: Boolean, val remoteHasPublicIpv4: Boolean, val sameLanSubnetMissed: Boolean, val candidatePathsCount: Int, val rttMinMs: Int, val rttAvgMs: Int, val rttMaxMs: Int, val jitterMs: Int, val lossPercent: Double, val handshakeMs: Int, val downlinkMbps: Double, val probeSupported: Boolean, val hostTargetFps: Int, val hostDynamicRes: Boolean, val hostScreenPermOk: Boolean, val hostInputPermOk: Boolean, val hostActiveStreams: Int)
