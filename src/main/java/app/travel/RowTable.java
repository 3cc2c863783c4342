package app.travel;

import c.f.b.g_2;

/**
 * Fixed-size table of keyed rows. Lookups return the first match.
 */
public class RowTable {
    public Row[] rows;
    public int size;

    public RowTable(int size) {
        rows = new Row[size];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Row();
        }
    }

    /**
     * -1 when absent. name must not be null.
     */
    public int indexOfField(String name) {
        int res = -1;
        for (int i = 0; i < rows.length; i++) {
            if (name.equals(this.rows[i].key)) {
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
        // Missing rows and null values both read as "".
        return res!=null?res:"";
    }

    public void resolveProvider(int i){
        // rows of this type hold a nested table and a coordinate
        if (g_2.syveno$com$traveler$ViewComponent$Typs$s$valueOf(rows[i].type) == 7) {
            // The provider must be a ValueNode whose getVal yields a RowTable.
            this.rows[i].table = (RowTable)rows[i].provider.getVal();
            this.rows[i].coordinate = ((ValueNode)this.rows[i].provider).coordinate;
            this.rows[i].coordinate.timezone = ((ValueNode)this.rows[i].provider).value;
        }
    }

    /**
     * 1 selects d4Coord_out. A missing row, row 0 and a row without a coordinate all give -1.
     */
    public long getStoredLong(int out0in1) {
        int rowLine = indexOfField(out0in1 == 1?"d4Coord_out":"d4Coord_in");
        if (rowLine <= 0) return -1L;
        if (rows[rowLine].coordinate == null) return -1L;
        return rows[rowLine].coordinate.time;
    }

    /**
     * A time is applied only when it is > 0 and its enable flag is non-zero, and a negative enable
     * stores 0. On false, an out time may already be written.
     */
    public boolean setStoredTimes(long strOut, int strOutEnable, long strIn, int strInEnable) {
        if (strOut > 0 && strOutEnable!=0) {
            int rowLine = indexOfField("d4Coord_out");
            if (rowLine <= 0) return false;
            if (this.rows[rowLine].coordinate == null) return false;
            this.rows[rowLine].coordinate.time = strOutEnable <= 0 ? 0 : strOut;
        }
        if (strIn > 0 && strInEnable!=0) {
            int rowLine1 = indexOfField("d4Coord_in");
            if (rowLine1 <= 0) return false;
            if (this.rows[rowLine1].coordinate == null) return false;
            this.rows[rowLine1].coordinate.time = strInEnable <= 0 ? 0 : strIn;
        }
        return true;
    }

    /**
     * Times are parsed from each nested "DateTime" row. With no in row, end copies begin. Row 0
     * counts as absent.
     */
    public Result buildResult() {
        Result res = new Result();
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
