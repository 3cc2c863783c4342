/*
 * Holds one travel segment row: readFrom copies the cursor's current row into the fields by column
 * name and returns the same object, so a fresh segment can be filled with new
 * TravelSegment().readFrom(cursor).
 */
package app.travel;

import android.database.Cursor;

public class TravelSegment
{
    public long id; // Segment id
    public long travelId;
    public int type;
    /**
     * The two coordinate references are read as longs from the d4Coord_out and d4Coord_in columns.
     */
    public long coordOut,coordIn;
    public String moveId,company,phone,website,email,order;
    public String ticket,cabin,ticketPlace,model,note;

    public TravelSegment() {
    }

    public TravelSegment readFrom(Cursor segment) {
        // Each column is looked up by name on every call; a name the query did not select gives
        // index -1.
        id = segment.getLong(segment.getColumnIndex("_id"));
        travelId = segment.getLong(segment.getColumnIndex("travel_id"));
        type = segment.getInt(segment.getColumnIndex("typ"));
        coordOut = segment.getLong(segment.getColumnIndex("d4Coord_out"));
        coordIn = segment.getLong(segment.getColumnIndex("d4Coord_in"));
        moveId = segment.getString(segment.getColumnIndex("move_id"));
        company = segment.getString(segment.getColumnIndex("company"));
        phone = segment.getString(segment.getColumnIndex("Tel"));
        website = segment.getString(segment.getColumnIndex("Web"));
        email = segment.getString(segment.getColumnIndex("Email"));
        order = segment.getString(segment.getColumnIndex("Ordr"));
        ticket = segment.getString(segment.getColumnIndex("ticket"));
        cabin = segment.getString(segment.getColumnIndex("cabin"));
        ticketPlace = segment.getString(segment.getColumnIndex("ticket_place"));
        model = segment.getString(segment.getColumnIndex("model"));
        note = segment.getString(segment.getColumnIndex("note"));
        return this;
    }

}
