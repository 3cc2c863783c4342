/*
 * Immutable record of a city, built either from a database cursor row or from plain values;
 * latitude and longitude are kept as strings in a nested Coordinates object, and only the error
 * fields can change later.
 */
package app.travel;

import android.database.Cursor;

public class City {

    public final long id;
    public final String country;
    public final String asciiName;
    /**
     * Validation message; neither constructor sets it, so it stays null until assigned.
     */
    public String error;
    public final String timezone;
    public final Coordinates coordinates;

    public City(Cursor cursor) {

        // The cursor must be on a row and have the columns _id, country, asciiname, reftz,
        // latitude and longitude; reftz fills timezone.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String country = cursor.getString(cursor.getColumnIndex("country"));
        String asciiName = cursor.getString(cursor.getColumnIndex("asciiname"));
        String timezone = cursor.getString(cursor.getColumnIndex("reftz"));
        String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        String longitude = cursor.getString(cursor.getColumnIndex("longitude"));

        this.id = id;
        this.country = country;
        this.asciiName = asciiName;
        this.timezone = timezone;
        this.coordinates = new Coordinates(latitude, longitude);
    }

    public City(long id, String country, String asciiName, String timezone, String latitude, String longitude) {

        this.id = id;
        this.country = country;
        this.asciiName = asciiName;
        this.timezone = timezone;
        this.coordinates = new Coordinates(latitude, longitude);
    }

    /**
     * An inner, not static, class, so each Coordinates is tied to the City that made it.
     */
    public class Coordinates {
        public final String latitude, longitude;
        /**
         * Not set by the constructor, so null until assigned.
         */
        public String error;

        public Coordinates(String latitude, String longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
