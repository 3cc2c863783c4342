/*
 * Carries out the two CacheDao operations on the Room database. put writes one FlyItemCache row
 * through a prepared INSERT OR REPLACE inside a transaction. getStatus binds flight and date into
 * a pooled query and reads the status of the first row. Both methods assert that no suspending
 * transaction is open before they use the database.
 */
package cachedb;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of CacheDao (what the annotation processor generates for it).
 */
public final class CacheDao_Impl implements CacheDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FlyItemCache> __insertionAdapterOfFlyItemCache;

    public CacheDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        // The adapter prepares its statement from createQuery and calls bind for each entity it
        // inserts.
        this.__insertionAdapterOfFlyItemCache = new EntityInsertionAdapter<FlyItemCache>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `flyitemcache` (`moveId`,`date`,`status`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, final FlyItemCache entity) {
                // moveId and date are bound without a null check because the entity marks them
                // NonNull; a null status is bound as SQL NULL.
                statement.bindString(1, entity.moveId);
                statement.bindString(2, entity.date);
                if (entity.status == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.status);
                }
            }
        };
    }

    @Override
    public void put(final FlyItemCache item) {
        __db.assertNotSuspendingTransaction();
        // The finally block always ends the transaction; if setTransactionSuccessful was not
        // reached, the insert is rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFlyItemCache.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public String getStatus(final String moveId, final String date) {
        final String _sql = "SELECT status FROM flyitemcache WHERE moveId = ? AND date = ?";
        // The statement for 2 arguments comes from Room's pool, and release in the finally block
        // hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null moveId binds NULL, and because NULL = NULL is never true in SQL, that lookup
        // finds no row.
        if (moveId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, moveId);
        }
        _argIndex = 2;
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // Only the first row is read, and the primary key allows at most one. Both a missing
            // row and a NULL status give null.
            if (_cursor.moveToFirst()) {
                _result = _cursor.isNull(0) ? null : _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Every column is a string, so no type converters are needed.
        return Collections.emptyList();
    }
}
