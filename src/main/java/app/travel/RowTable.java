/*
 * Holds a fixed array of FormField rows that are looked up by name. From the "d4Coord_out" and
 * "d4Coord_in" rows it derives a trip's begin, end and time zones, and reads or writes their
 * stored alarm ids. resolveProvider must run for those rows before buildResult or the alarm
 * methods can read their table and coordinate.
 */
package app.travel;

import syveno.com.traveler.ViewComponent;

public class RowTable {
    public FormField[] rows;
    public int stepType;

    /**
     * Every slot holds an empty FormField, so lookups never meet a null row.
     */
    public RowTable(int size) {
        rows = new FormField[size];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new FormField();
        }
    }

    /**
     * Returns the first row whose name matches, or -1 if none does; name must not be null.
     */
    public int indexOfField(String name) {
        int res = -1;
        for (int i = 0; i < rows.length; i++) {
            if (name.equals(this.rows[i].name)) {
                res = i;
                break;
            }
        }
        return res;
    }
    public String getFieldValue(String name) {
        String res = null;
        int fieldIdx = indexOfField(name);
        if (fieldIdx >= 0){
            res = rows[fieldIdx].value;
        }
        // A missing field and a null value both come back as "".
        return res!=null?res:"";
    }

    public void resolveProvider(int i){
        // rows of this type hold a nested table and a coordinate
        if (ViewComponent.Typs.FieldType.of(rows[i].type).code == 7) {
            // The provider must be a PointFragment whose getVal yields a RowTable.
            this.rows[i].table = (RowTable)rows[i].widget.getVal();
            this.rows[i].coordinate = ((PointFragment)this.rows[i].widget).state;
            this.rows[i].coordinate.timezone = ((PointFragment)this.rows[i].widget).timeZoneId;
        }
    }

    /**
     * whichPoint 1 selects the out row and any other value selects the in row. A row at index 0
     * counts as absent, just like a missing one, and gives -1.
     */
    public long getStoredAlarmId(int whichPoint) {
        int rowLine = indexOfField(whichPoint == 1?"d4Coord_out":"d4Coord_in");
        if (rowLine <= 0) return -1L;
        if (rows[rowLine].coordinate == null) return -1L;
        return rows[rowLine].coordinate.alarm;
    }

    /**
     * An alarm id is applied only when it is > 0 and its state is non-zero, and a negative state
     * stores 0. On false, an out alarm may already be written.
     */
    public boolean setStoredAlarms(long alarmOut, int outAlarmState, long alarmIn, int inAlarmState) {
        if (alarmOut > 0 && outAlarmState!=0) {
            int rowLine = indexOfField("d4Coord_out");
            if (rowLine <= 0) return false;
            if (this.rows[rowLine].coordinate == null) return false;
            this.rows[rowLine].coordinate.alarm = outAlarmState <= 0 ? 0 : alarmOut;
        }
        if (alarmIn > 0 && inAlarmState!=0) {
            int rowLine1 = indexOfField("d4Coord_in");
            if (rowLine1 <= 0) return false;
            if (this.rows[rowLine1].coordinate == null) return false;
            this.rows[rowLine1].coordinate.alarm = inAlarmState <= 0 ? 0 : alarmIn;
        }
        return true;
    }

    /**
     * The times are parsed from each nested table's "DateTime" field. Without an in row, the end
     * and its zone copy the begin values; without an out row, begin stays unset.
     */
    public TravelSummary buildResult() {
        TravelSummary res = new TravelSummary();
        int rowOut = indexOfField("d4Coord_out");
        int rowIn = indexOfField("d4Coord_in");
        if (rowOut > 0) {
            RowTable subtOut = this.rows[rowOut].table;
            res.begin = Long.valueOf(subtOut.rows[subtOut.indexOfField("DateTime")].value);
            res.beginTimezone = this.rows[rowOut].coordinate.timezone;
        }

        String tz;
        if (rowIn > 0) {
            RowTable subtIn = this.rows[rowIn].table;
            res.end = Long.valueOf(subtIn.rows[subtIn.indexOfField("DateTime")].value);
            tz = this.rows[rowIn].coordinate.timezone;
        } else {
            res.end = res.begin;
            tz = res.beginTimezone;
        }
        res.endTimezone = tz;
        return res;
    }

}
