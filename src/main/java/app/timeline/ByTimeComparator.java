/*
 * Orders Timeline items by time, earliest first, using the sign of the difference; times 100 and
 * 250 compare as -1.
 */
package app.timeline;

import java.util.Comparator;

public final class ByTimeComparator implements Comparator {
    public static final ByTimeComparator instance = new ByTimeComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Timeline.Item a;
        Timeline.Item b;
        a = (Timeline.Item)o1;
        b = (Timeline.Item)o2;
        return Long.signum(a.time - b.time);
    }
}
