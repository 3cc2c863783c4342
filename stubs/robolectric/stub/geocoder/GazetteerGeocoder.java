// Stand-in for the platform geocoding backend under the Robolectric host: see the class comment and README.
package stub.geocoder;

import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import syveno.com.traveler.TravelerUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform's geocoding backend under the Robolectric host (which does not answer the
 * blocking Geocoder.getFromLocationName). Registered in robolectric.properties. It resolves the address
 * text "country, city[, ...]" from a small gazetteer: the cities shipped in locations.db.
 */
@Implements(Geocoder.class)
public class GazetteerGeocoder {
    /** How many look-ups were asked, for the host to observe. */
    public static int lookups;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        lookups++;
        String[] parts = name.split(", ");
        List<Address> found = new ArrayList<>();
        try (Cursor c = TravelerUtils.getLocationsDb().rawQuery("SELECT latitude, longitude FROM cities WHERE country=? AND asciiname=?",
                new String[] {parts[0], parts.length > 1 ? parts[1] : ""})) {
            if (c.moveToFirst()) {
                Address a = new Address(Locale.US);
                a.setLatitude(c.getDouble(0));
                a.setLongitude(c.getDouble(1));
                found.add(a);
            }
        }
        return found;
    }
}
