/*
 * Orders discovered peers by device name, ignoring case by lowercasing both names.
 */
package ren.onekb.openuu

import java.util.Comparator

class PublishMergedPeersComparator : Comparator<DiscoveredPeer> {
    override fun compare(a: DiscoveredPeer, b: DiscoveredPeer): Int {
        return a.deviceName.lowercase().compareTo(b.deviceName.lowercase())
    }
}
