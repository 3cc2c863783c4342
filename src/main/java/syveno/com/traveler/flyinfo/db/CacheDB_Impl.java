package syveno.com.traveler.flyinfo.db;

import A0.Configuration;
import A0.SupportSQLiteOpenHelper;

import F4.RoomOpenHelper;

import cachedb.CacheDBOpenHelperDelegate;
import cachedb.CacheDao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import w0.DatabaseConfiguration;
import w0.InvalidationTracker;

public final class CacheDB_Impl extends CacheDB {
    /**
     * Volatile so the unlocked read in cacheDao() sees either null or a fully constructed
     * CacheDao, never a partly built one.
     */
    public volatile CacheDao _cacheDao;

    @Override
    public final InvalidationTracker d() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only the "flyitemcache" table is tracked for changes; the empty maps mean no shadow
        // tables and no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "flyitemcache");
    }

    @Override
    public final SupportSQLiteOpenHelper e(DatabaseConfiguration databaseConfiguration) {
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new CacheDBOpenHelperDelegate(this), "275d23f241072bb11595bb70b7dc8343", "4c0de214dba85aa7022f91cf9c9f80b2");
        Context context = databaseConfiguration.context;
        Configuration openHelperConfiguration = new Configuration(context, databaseConfiguration.name, roomOpenHelper, false, false);
        // The configured factory, not this class, picks the concrete open helper.
        return databaseConfiguration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    @Override
    public final List f(LinkedHashMap linkedHashMap) {
        return new ArrayList();
    }

    @Override
    public final Set h() {
        return new HashSet();
    }

    @Override
    public final Map i() {
        HashMap hashMap = new HashMap();
        hashMap.put(CacheDao.class, Collections.emptyList());
        return hashMap;
    }

    // Lazily creates the DAO once, with double-checked locking.
    @Override
    public final CacheDao cacheDao() {
        if (this._cacheDao != null) {
            return this._cacheDao;
        }
        CacheDao cacheDao;
        synchronized (this) {
            if (this._cacheDao == null) {
                this._cacheDao = new CacheDao(this);
            }
            // Read inside the lock, so every racing caller returns the single instance the winning
            // thread stored.
            cacheDao = this._cacheDao;
        }
        return cacheDao;
    }
}
