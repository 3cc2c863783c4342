/*
 * Builds a record from the cursor's current row, looking up each column by name and keeping the
 * latitude and longitude text in public fields.
 */
package app.travel;

import android.database.Cursor;

/**
 *  Class for holding geo points from database
 */
public class GeoNameRecord
{
    public String latitude;
    public String longitude;

    public GeoNameRecord(Cursor cursor) {
        // getColumnIndex gives -1 for a column the query did not select, so the cursor must carry
        // every name looked up here.
        int c_idIndex = cursor.getColumnIndex("_id");
        int id_Index = cursor.getColumnIndex("geonameid");
        int nameIndex = cursor.getColumnIndex("asciiname");
        int latIndex = cursor.getColumnIndex("latitude");
        int lngIndex = cursor.getColumnIndex("longitude");
        int cntcdIndex = cursor.getColumnIndex("country");
        int tzrefIndex = cursor.getColumnIndex("reftz");

        cursor.getInt(c_idIndex);
        int geonamid = cursor.getInt(id_Index);
        String placeName = cursor.getString(nameIndex);
        latitude = cursor.getString(latIndex);
        longitude = cursor.getString(lngIndex);
        String countryCode = cursor.getString(cntcdIndex);
        int tref = cursor.getInt(tzrefIndex);

    }

}
