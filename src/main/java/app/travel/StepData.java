/*
 * Carries one step's name, start and end times, their time zones and its database row id. It can
 * be filled from a database Cursor row or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor share one field order: name, start, end, startZone, endZone, rowId. CREATOR lets
 * Android rebuild instances and arrays from parcels written in that order.
 */
package app.travel;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

// -------------------------------------------------------------------------------------------
public class StepData implements Parcelable { // Parcelable step data
// -------------------------------------------------------------------------------------------
    public String name; public long start, end; public long rowId; public String startZone, endZone;

    public StepData(String name, long start, long end, long rowId, String startZone, String endZone) {
        this.start = start;
        this.end = end;
        this.rowId = rowId;
        this.name = name;
        this.startZone = startZone;
        this.endZone = endZone;
    }

    public StepData(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on only one
     * side would put values into the wrong fields.
     */
    public StepData(Parcel in) {
        this.name = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.startZone = in.readString();
        this.endZone = in.readString();
        this.rowId = in.readLong();
    }

    public static final Creator<StepData> CREATOR = new Creator() {
        @Override
        public StepData createFromParcel(Parcel source) {
            return new StepData(source);
        }

        @Override
        public StepData[] newArray(int size) {
            return new StepData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeString(this.startZone);
        dest.writeString(this.endZone);
        dest.writeLong(this.rowId);
    }

    /**
     * Looks up each column by name, so the cursor must sit on a row with _id, name, start, tzS,
     * end and tzE columns. It fills this object in place and returns it, so the call can be
     * chained after the no-argument constructor.
     */
    public StepData loadFromCursor(Cursor c) {
        this.rowId = c.getLong(c.getColumnIndex("_id"));
        this.name = c.getString(c.getColumnIndex("name"));
        this.start = c.getLong(c.getColumnIndex("start"));
        this.startZone = c.getString(c.getColumnIndex("tzS"));
        this.end = c.getLong(c.getColumnIndex("end"));
        this.endZone = c.getString(c.getColumnIndex("tzE"));
        return this;
    }
}
