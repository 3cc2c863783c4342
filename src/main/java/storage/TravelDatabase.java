package storage;

import android.database.sqlite.SQLiteDatabase;

import app.travel.StepData;
import syveno.com.traveler.TravelerUtils;

/**
 * The flight steps the status watcher follows, read from steps.db.
 */
public final class TravelDatabase {

    /** steps.db, set by open() */
    public static SQLiteDatabase database;

    /**
     * Flight steps (typ 1) with a flight number whose departure (d4Coord_out) is not more than a
     * day past: travel_id, _id, DateTime, move_id, TZ.
     */
    public static final String flightStepsQuery = "SELECT steps.travel_id, steps._id, d4Coord.DateTime, steps.move_id, d4Coord.TZ"
            + " FROM steps JOIN d4Coord ON d4Coord._id = steps.d4Coord_out"
            + " WHERE steps.typ = 1 AND steps.move_id IS NOT NULL AND TRIM(steps.move_id) <> ''"
            + " AND d4Coord.DateTime >= (strftime('%s','now') - 86400) * 1000";

    private TravelDatabase() {
    }

    public static void open() {
        database = TravelerUtils.getStepsDb();
    }

    /** Zone id (e.g. "Europe/Berlin") of a tz code of locations.db, or null when unknown. */
    public static String zoneIdOf(String tzCode) {
        return TravelerUtils.getTimezone(tzCode);
    }

    /** The travel with this id (its name is the notification's subtext), or null. */
    public static StepData[] travelsFor(long travelId) {
        return TravelerUtils.getTravels(travelId);
    }
}
