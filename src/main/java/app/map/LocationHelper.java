/*
 * Shared helpers for map markers. One static slot holds the address currently being geocoded,
 * formatAddress builds that address from a RowTable, ResultItem carries marker options with their
 * timeline item and decodes marker tags, and distanceMeters gives an approximate distance between
 * two points.
 */
package app.map;

import app.travel.RowTable;
import app.timeline.Timeline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

public class LocationHelper {
    /**
     * A single slot shared by every user: MarkerResolver writes it, and AddressLookup and
     * AddressErrorLogger read it.
     */
    public static final String[] currentAddress = {""};
    public Timeline source;
    /**
     * MarkerResolver reads this map by item type; when an entry exists, its value becomes the
     * marker title prefix.
     */
    public ArrayMap<Integer, Integer>   counts = new ArrayMap<>();

public static class ResultItem {
    public MarkerOptions   marker;
    public boolean         cached;
    public Timeline.Item      route;

    public ResultItem(MarkerOptions marker, boolean cached, Timeline.Item route) {
        this.marker = marker;
        this.cached = cached;
        this.route = route;
    }

    // tag format is "id:direction", -1 when the part is not a number
    public static long  parseId(String  tag) {
        // For example, the tag "42:1" gives 42. A tag without ':' makes substring throw
        // StringIndexOutOfBoundsException, which is not caught.
        long    id = -1L;
        try {
            id = Long.parseLong(tag.substring(0, tag.indexOf(':')));
        } catch (NumberFormatException e) {}
        return id;
    }

    public static int   parseDirection(String  tag) {
        // Without ':', indexOf returns -1, so the whole tag is parsed; for example, "7" gives 7.
        int     direction = -1;
        try {
            direction = Integer.parseInt(tag.substring(tag.indexOf(':') + 1));
        } catch (NumberFormatException e) {}
        return direction;
    }
}

    /**
     * Country is always included, Place is skipped when what is 2, Distr is skipped when what is
     * 1, and Terminal is skipped when what is 3. Empty fields are skipped, so no separator is
     * doubled. For example, what=1 gives "Country, Place, Terminal". A null row gives null.
     */
    public final String  formatAddress(int    what,
                                RowTable row) {
        if (row == null) return null;

        StringBuilder   sb = new StringBuilder();
        String          token;

        token = row.getFieldValue("Country");
        if (!token.isEmpty()) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(token);
        }

        if (what != 2) {
            token = row.getFieldValue("Place");
            if (!token.isEmpty()) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(token);
            }
        }

        if (what != 1) {
            token = row.getFieldValue("Distr");
            if (!token.isEmpty()) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(token);
            }
        }

        if (what != 3) {
            token = row.getFieldValue("Terminal");
            if (!token.isEmpty()) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(token);
            }
        }

        return sb.toString();
    }

public LocationHelper(Timeline    source) {
        this.source = source;
        ArrayList<ResultItem>   results;
        results = new ArrayList<>();
}

/**
 * This extends Throwable directly, so code that catches only Exception will not catch it.
 */
static  public class    LocationNotFoundException extends Throwable {
    @Override
    public String getMessage() {
        return "Can't resolve a location";
    }
}

/**
 * The Earth's radius in meters, 6371 km × 1000 = 6,371,000; this scales the unit-circle result.
 */
final static long   EARTH_RADIUS_M = 6371L * 1000L;

/**
 * Treats each colatitude as a radius and the longitude difference as the angle, then applies the
 * law of cosines. For example, (0,0) and (1,0) give about 0.01745 rad × 6,371,000 m ≈ 111,195 m.
 */
public   static  long   distanceMeters(LatLng   a,
                                       LatLng   b) {
        double  x;
        double  y1, y2;

    // 0.017453293 converts degrees to radians, and subtracting the result from about π/2 gives the
    // colatitude.
    y1 = 1.570796251296997 - a.latitude * 0.017453293;
    y2 = 1.570796251296997 - b.latitude * 0.017453293;
    x = y2 * y2 + y1 * y1 - Math.cos((b.longitude - a.longitude) * 0.017453293) * (y1 * 2.0 * y2);
    // Math.abs guards against a tiny negative value caused by rounding, and the cast truncates to
    // whole meters.
    long    distance = (long) (Math.sqrt(Math.abs(x)) * EARTH_RADIUS_M);

    return  distance;
}
}
