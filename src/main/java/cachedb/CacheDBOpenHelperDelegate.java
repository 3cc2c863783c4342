/*
 * Room uses these callbacks for CacheDB's flyitemcache table, which holds one row per moveId and
 * date with an optional status. createAllTables builds a new file and dropAllTables removes the
 * entity table. onOpen runs after each open, and onValidateSchema checks the file's layout against
 * the one the entity expects.
 */
package cachedb;

import androidx.annotation.NonNull;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

import syveno.com.traveler.flyinfo.db.CacheDB_Impl;

/**
 * Room open-helper delegate of CacheDB (schema version 1): creates, drops and validates the table
 * flyitemcache.
 */
public final class CacheDBOpenHelperDelegate extends RoomOpenHelper.Delegate {
    private final CacheDB_Impl database;

    public CacheDBOpenHelperDelegate(CacheDB_Impl database) {
        // Schema version 1, which Room compares with the version stored in the database file.
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Both key columns are NOT NULL and together form the primary key, so each flight number
        // appears at most once per date.
        db.execSQL("CREATE TABLE IF NOT EXISTS `flyitemcache` (`moveId` TEXT NOT NULL, `date` TEXT NOT NULL, `status` TEXT, PRIMARY KEY(`moveId`, `date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this identity hash back on later opens to recognise the schema, so it must
        // match the hash Room expects for this entity.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '275d23f241072bb11595bb70b7dc8343')");
    }

    @Override
    public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the entity table is dropped; room_master_table is left as it is.
        db.execSQL("DROP TABLE IF EXISTS `flyitemcache`");
    }

    @Override
    public void onCreate(@NonNull final SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Passes each opened connection on to the database object.
        database.onOpenDatabase(db);
    }

    @Override
    @NonNull
    public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFlyitemcache = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, not-null, position in the primary key (0 for status,
        // which is not part of it), default value and origin.
        _columnsFlyitemcache.put("moveId", new TableInfo.Column("moveId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlyitemcache.put("date", new TableInfo.Column("date", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlyitemcache.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlyitemcache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlyitemcache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlyitemcache = new TableInfo("flyitemcache", _columnsFlyitemcache, _foreignKeysFlyitemcache, _indicesFlyitemcache);
        final TableInfo _existingFlyitemcache = TableInfo.read(db, "flyitemcache");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // shows both the expected and the found layout.
        if (!_infoFlyitemcache.equals(_existingFlyitemcache)) {
            return new RoomOpenHelper.ValidationResult(false, "flyitemcache(cachedb.FlyItemCache).\n"
                    + " Expected:\n" + _infoFlyitemcache + "\n"
                    + " Found:\n" + _existingFlyitemcache);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
