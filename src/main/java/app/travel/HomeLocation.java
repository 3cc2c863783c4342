package app.travel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import syveno.com.traveler.Traveler;

/**
 * Holds the home country and the remembered city for each country code.
 */

public class HomeLocation {

    /**
     * This is a process-wide map from country code to remembered city, filled from preferences and
     * by place selections.
     */
    public final static HashMap<String, String> homeCities = new HashMap<>();
    public static String homeCountry = null;

    // singleton accessor; loads the preferences while no home country is known.
    public static HomeLocation getInstance() {
        // If either preference key is missing, homeCountry stays null and every call reads
        // preferences again.
        if (homeCountry == null)
            loadPreferences();
        return HomeLocation.Holder.INSTANCE;
    }

    // Load the home country and city if both are set.
    public static void loadPreferences(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Traveler.appContext);
        if( prefs.contains("home_country")
                        && prefs.contains("home_city")) {
            homeCountry = prefs.getString("home_country", "");
            // The home city is stored under the home country code.
            homeCities.put(homeCountry, prefs.getString("home_city", ""));
        }
    }

    public static class Holder {
        public final static HomeLocation INSTANCE = new HomeLocation();
    }
}
