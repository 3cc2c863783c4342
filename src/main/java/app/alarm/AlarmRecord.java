/*
 * Holds one alarm row, loaded from a database cursor or rebuilt from a Parcel, and writes itself
 * back to a Parcel in the same field order it reads. Each instance carries the row id, the travel
 * and step it belongs to, the trigger time, flag bits and texts. getIdsByTravel reduces an array
 * of records to the row ids of those matching a travel.
 */
package app.alarm;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class AlarmRecord implements Parcelable {

	public long alarmTime;
	public long travelId;
	public long stepId;
	public long period;
	public int flags;
	public long rowId;
	public String title;
	public String text;
	public int status;

	/**
	 * Counts matches first so the result array is sized exactly, then fills it in a second pass
	 * with the same test. A null steps list matches every step of the travel; an empty list
	 * matches none.
	 */
	public static long[] getIdsByTravel(AlarmRecord[] alClocks, long whatTravel, ArrayList<Long> steps) {
		boolean all = (steps == null);
		int matchCount = 0;
		for (AlarmRecord alClock : alClocks) {
			if (alClock.travelId == whatTravel && (all || steps.contains(alClock.stepId))) matchCount++;
		}
		long[] ids = new long[matchCount];
		int i = 0;
		int n = 0;
		for (AlarmRecord alClock : alClocks) {
			if (alClock.travelId == whatTravel && (all || steps.contains(alClock.stepId))) {
				ids[n++] = alClocks[i].rowId;
			}
			i++;
		}

		return ids;
	}
	
	public AlarmRecord() {
	}
	
	public AlarmRecord(long travelId, long stepId, long alarmMilTime, String title, String mtext) {
		this.stepId = stepId;
		this.travelId = travelId;
		this.alarmTime = alarmMilTime;
		this.title = title;
		this.text = mtext;
	}

    public AlarmRecord(Cursor data) {
        readFromCursor(data);
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * alone would shift every later value.
     */
    public AlarmRecord(Parcel parcel) {
        rowId = parcel.readLong();
        alarmTime = parcel.readLong();
        travelId = parcel.readLong();
        stepId = parcel.readLong();
        flags = parcel.readInt();
        period = parcel.readLong();
        title = parcel.readString();
        text = parcel.readString();
        status = parcel.readInt();
    }
    
    /**
     * True when any bit of flag is also set in flags, so hasFlag(192) is true if either bit 64 or
     * bit 128 is set.
     */
    public boolean hasFlag(int flag) { return (flag & flags) > 0;}

    public int describeContents() {
        return 0;
    }

    public AlarmRecord readFromCursor(Cursor data) {
        rowId = data.getLong(data.getColumnIndex(BaseColumns._ID));
        alarmTime = data.getLong(data.getColumnIndex("alarmMilTime"));
        travelId = data.getLong(data.getColumnIndex("travelID"));
        stepId = data.getLong(data.getColumnIndex("stepID"));
        // The byte cast keeps the low 8 bits with sign, so a stored 192 becomes -64, whose bits 64
        // and 128 still test as set in hasFlag.
        flags = (byte)data.getShort(data.getColumnIndex("flags"));
        period = data.getLong(data.getColumnIndex("period"));
        title = data.getString(data.getColumnIndex("title"));
        text = data.getString(data.getColumnIndex("mtext"));
        status = data.getInt(data.getColumnIndex("status"));
        return this;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeLong(alarmTime);
        dest.writeLong(travelId);
        dest.writeLong(stepId);
        dest.writeInt(this.flags);
        dest.writeLong(period);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<AlarmRecord> CREATOR = new Parcelable.Creator<AlarmRecord>() {
        public AlarmRecord createFromParcel(Parcel in) {
            return new AlarmRecord(in);
        }
        public AlarmRecord[] newArray(int size) {
            return new AlarmRecord[size];
        }
    };
}
