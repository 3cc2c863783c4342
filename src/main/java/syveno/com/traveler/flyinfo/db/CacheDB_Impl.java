/*
 * Room database implementation for the single table flyitemcache. It builds its SQLite open helper
 * through the factory in the configuration and registers that table with the invalidation tracker.
 * It hands out one shared DAO, created on the first cacheDao() call and reused afterwards.
 * clearAllTables wipes the table and must run off the main thread.
 */
package syveno.com.traveler.flyinfo.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import cachedb.CacheDBOpenHelperDelegate;
import cachedb.CacheDao;
import cachedb.CacheDao_Impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CacheDB_Impl extends CacheDB {
    public volatile CacheDao _cacheDao;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only flyitemcache is watched, and there are no shadow tables or views, so both maps stay
        // empty.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "flyitemcache");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new CacheDBOpenHelperDelegate(this), "275d23f241072bb11595bb70b7dc8343", "4c0de214dba85aa7022f91cf9c9f80b2");
        Context context = databaseConfiguration.context;
        Configuration openHelperConfiguration = new Configuration(context, databaseConfiguration.name, roomOpenHelper, false, false);
        // The factory comes from the configuration, so the SQLite backend is chosen by whoever
        // built the database.
        return databaseConfiguration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // No auto-migrations are declared, so the spec map is ignored and an empty list is
        // returned.
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO class to the converters its implementation needs, so Room can check they
        // were supplied.
        hashMap.put(CacheDao.class, CacheDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `flyitemcache`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Running in finally, the checkpoint happens even if the delete fails, flushing the
            // write-ahead log before VACUUM shrinks the file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an enclosing
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Called by CacheDBOpenHelperDelegate.onOpen: keeps the open database and starts the
     * invalidation tracker on it (both are protected members of RoomDatabase).
     */
    public void onOpenDatabase(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    // Lazily creates the DAO once, with double-checked locking.
    @Override
    public final CacheDao cacheDao() {
        if (this._cacheDao != null) {
            return this._cacheDao;
        }
        CacheDao cacheDao;
        synchronized (this) {
            // Rechecking under the lock stops two threads that both saw null from each creating a
            // DAO.
            if (this._cacheDao == null) {
                this._cacheDao = new CacheDao_Impl(this);
            }
            cacheDao = this._cacheDao;
        }
        return cacheDao;
    }
}
