/*
 * Wraps another peer comparator and breaks its ties by deviceId, so peers with equal names still
 * get a fixed order.
 */
package ren.onekb.openuu

import java.util.Comparator

class PublishMergedPeersThenByComparator(
    private val thenBy: Comparator<DiscoveredPeer>,
) : Comparator<DiscoveredPeer> {
    override fun compare(a: DiscoveredPeer, b: DiscoveredPeer): Int {
        val primary = thenBy.compare(a, b)
        return if (primary != 0) primary else a.deviceId.compareTo(b.deviceId)
    }
}
