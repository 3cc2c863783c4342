package cachedb;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One row of the Room table flyitemcache: the last flight status seen for a flight number on a
 * departure date (yyyy-MM-dd). FlightLookup reads it as the previous status.
 */
@Entity(tableName = "flyitemcache", primaryKeys = {"moveId", "date"})
public class FlyItemCache {
    @NonNull
    public String moveId;
    @NonNull
    public String date;
    /** AdbStatus name */
    public String status;

    public FlyItemCache(@NonNull String moveId, @NonNull String date, String status) {
        this.moveId = moveId;
        this.date = date;
        this.status = status;
    }
}
