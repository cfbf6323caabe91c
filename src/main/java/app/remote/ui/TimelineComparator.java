/*
 * Sorts F1.i_2 pairs whose e field holds a PrineRenWatchTimelineItem; an element of any other type
 * fails its cast with ClassCastException.
 */
package app.remote.ui;

import java.util.Comparator;

import ren.onekb.openuu.PrineRenWatchTimelineItem;

// Orders pairs by the timestamp of their second item, newest first; a missing item or timestamp counts as 0.
public final class TimelineComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        PrineRenWatchTimelineItem secondItem = (PrineRenWatchTimelineItem) ((F1.i_2) o2).e;
        long secondTimestamp = 0L;
        if (secondItem != null) {
            Long timestampMs = secondItem.getTimestampMs();
            if (timestampMs != null) {
                secondTimestamp = timestampMs;
            }
        }
        PrineRenWatchTimelineItem firstItem = (PrineRenWatchTimelineItem) ((F1.i_2) o1).e;
        long firstTimestamp = 0L;
        if (firstItem != null) {
            Long timestampMs = firstItem.getTimestampMs();
            if (timestampMs != null) {
                firstTimestamp = timestampMs;
            }
        }
        // The second pair's timestamp is passed to G0.q_2.u before the first's. By the ordering
        // stated above, timestamps 200 and 100 put the 200 pair first, and pairs with no item or
        // timestamp share 0 and follow any positive one.
        return G0.q_2.u(secondTimestamp, firstTimestamp);
    }
}
