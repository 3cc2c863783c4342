/*
 * Builds a time-ordered list of items for one trip, two per travel step, and caches it in a static
 * soft reference keyed by trip id and the set of excluded step ids. load() returns the cached
 * instance when the key matches. Otherwise it filters the step ids, fetches the steps and their
 * times, fills in captions and descriptions, and sorts the items by time. Every rebuild and every
 * clearCache() reset the static loaded flag, so the fragment inserts day marks again.
 */
package app.timeline;

import app.travel.Coordinate;
import app.travel.RowTable;
import app.travel.StringPair;
import app.travel.TravelSegment;
import app.travel.TravelSummary;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.Traveler;

public class Timeline {
    /**
     * Past-element colour, looked up once by the fragment; -1 means it has not been set yet.
     */
    public static int pastColor = -1;

    /**
     * One timeline row: type 0 is a day mark, positive types come from steps, and direction 1 or 2
     * tells a step's two items apart.
     */
    public static class Item {
        public String zone;
        public int type;
        public long id;
        public long time;
        public String title;
        public String description;
        public int direction;
        public boolean weekend;
    };

    public final LinkedList<Item> items = new LinkedList<>();

    /**
     * A reference cleared under memory pressure counts as a cache miss in load().
     */
    public static SoftReference<Timeline> cache = null;
    public static long cachedTripId = 0;
    public static long[] cachedExcludeIds; // Set to null to show all steps
    public static boolean loaded;

    public static Timeline load(long tripId, long[] excludeIds) {
        boolean reloadNeeded = cache == null  ||  cache.get() == null  ||
                               tripId != cachedTripId ;
        if (!reloadNeeded) {
            if (excludeIds != cachedExcludeIds) {
                if (excludeIds == null || cachedExcludeIds == null) {
                    reloadNeeded = true;
                }  else {
                    // Exclusion lists are compared by the XOR of their ids
                    long xor1 = 0, xor2 = 0;
                    for (long id: excludeIds)
                        xor1 ^= id;
                    for (long id: cachedExcludeIds)
                        xor2 ^= id;
                    // Different XORs prove the sets differ, but equal XORs do not: {1, 2} and {3}
                    // both give 3, so the sorted comparison below decides.
                    reloadNeeded = xor1 != xor2;
                    // Lists with the same XOR are then compared id by id, in any order.
                    if (!reloadNeeded) {
                        long[] ids1 = excludeIds.clone(), ids2 = cachedExcludeIds.clone();
                        Arrays.sort(ids1);
                        Arrays.sort(ids2);
                        // Sorting copies leaves the callers' arrays untouched, and {5, 3} and {3,
                        // 5} compare equal, so the cache is kept.
                        reloadNeeded = !Arrays.equals(ids1, ids2);
                    }
                }
            }
        }

        if (reloadNeeded) {
            cachedTripId = tripId;
            cachedExcludeIds = excludeIds;
            // The key is updated and the empty timeline is cached before it is filled, and loaded
            // is reset so day marks are added again.
            cache = new SoftReference<Timeline>(new Timeline());
            loaded = false;

            Timeline tl = cache.get();
            Objects.requireNonNull(tl);
            long[] stepIds;
            {
                stepIds = TravelerUtils.getStepIds(cachedTripId);
                long[] _excludeIds = cachedExcludeIds;
                // A null or empty exclusion list skips filtering. Kept ids stay in their order, so
                // steps {4, 7, 9} with exclusions {7} become {4, 9}.
                if (_excludeIds != null  && _excludeIds.length > 0 && stepIds != null) {
                    List<Long> sids = new ArrayList<Long>(stepIds.length);
                    boolean excluded;
                    for (long id : stepIds) {
                        excluded = false;
                        for (long xid : _excludeIds) {
                            if (xid == id) {
                                excluded = true;
                                break;
                            }
                        }
                        if (!excluded) {
                            sids.add(id);
                        }
                    }

                    stepIds = new long[sids.size()];
                    int i = 0;
                    for (long sid : sids) {
                        stepIds[i++] = sid;
                    }
                }
            }

            TravelSegment[] steps = TravelerUtils.getStepsByIds(stepIds);
            TravelSummary[] pointsOfInterest = TravelerUtils.getStepCoordinates(cachedTripId);

            // Each step yields two items with its id and type. The first takes the first caption,
            // the outgoing coordinate, the begin time and direction 1; the second takes the second
            // caption, the incoming coordinate, the end time and direction 2.
            for(TravelSegment s : steps) {
                Item exitEvent = new Item();
                Item entryEvent = new Item();

                exitEvent.type = s.type;
                entryEvent.type = s.type;
                exitEvent.id = s.id;
                entryEvent.id = s.id;

                StringPair captions = TravelerUtils.getCaption(s.type, Traveler.languageIndex);
                exitEvent.title = captions.first;
                entryEvent.title = captions.second;
                if (s.moveId != null && !s.moveId.isEmpty()) {
                    exitEvent.title += ": " + s.moveId;
                    entryEvent.title += ": " + s.moveId;
                }

                exitEvent.description = tl.buildDescription(s, Traveler.toInt(s.coordOut));
                entryEvent.description = tl.buildDescription(s, Traveler.toInt(s.coordIn));
                exitEvent.direction = 1;
                entryEvent.direction = 2;

                TravelSummary stepTime = null;
                for(TravelSummary p : pointsOfInterest) {
                    if (p.stepId == s.id) {
                        stepTime = p;
                        break;
                    }
                }
                // Without a matching summary both items keep time 0 and a null zone, so sorting
                // puts them at the start.
                if (stepTime != null) {
                    exitEvent.time = stepTime.begin;
                    exitEvent.zone = stepTime.beginTimezone;
                    entryEvent.time = stepTime.end;
                    entryEvent.zone = stepTime.endTimezone;
                }

                tl.items.add(exitEvent);
                tl.items.add(entryEvent);
            }

            // Collections.sort is stable, so a step's two items with equal times stay in the order
            // they were added.
            Collections.sort(tl.items, ByTimeComparator.instance);
        }

        return cache.get();
    }

    /**
     * Forces the next load() to rebuild, because a null cache always counts as a miss.
     */
    public static void clearCache() {
        cache = null;
        loaded = false;
    }

    /**
     * Joins the company, the Place, Distr and Terminal fields, and the note on a new line. With no
     * company, Place "Paris" and Distr "North", the builder holds " : Paris, North".
     */
    public final
    String buildDescription(TravelSegment step, int coordId) {
        StringBuilder stringBuilder = new StringBuilder();

        Coordinate coord = new Coordinate();
        RowTable dp = Traveler.buildDataPoint(step.type, coordId, coord);

        String text;

        if (step.company != null) {
            stringBuilder.append(step.company);
        }

        if(!(text = dp.getFieldValue("Place")).isEmpty()) {
            stringBuilder.append(' ');
            stringBuilder.append(":").append(' ').append(text);
        }

        if(!(text = dp.getFieldValue("Distr")).isEmpty()) {
            stringBuilder.append(',').append(' ').append(text);
        }

        if(!(text = dp.getFieldValue("Terminal")).isEmpty()) {
            stringBuilder.append(',').append(' ').append(text);
        }

        if (step.note != null  && !step.note.isEmpty()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append('\n');
            }

            stringBuilder.append(step.note);
        }

        // Strip a leading separator left when the company is missing
        String description = stringBuilder.toString();
        // Strips, only at the start, whitespace, one colon, period or comma, and further
        // whitespace, which turns " : Paris, North" into "Paris, North".
        description = description.replaceFirst("^[\\s]*[:.,][\\s]*", "");
        return description;
    }
}
