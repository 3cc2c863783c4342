package cachedb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * DAO of CacheDB; Room's implementation is CacheDao_Impl.
 */
@Dao
public interface CacheDao {
    /** Status stored for the flight on that date, or null when none was stored. */
    @Query("SELECT status FROM flyitemcache WHERE moveId = :moveId AND date = :date")
    String getStatus(String moveId, String date);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void put(FlyItemCache item);
}
