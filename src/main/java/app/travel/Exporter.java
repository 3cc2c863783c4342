package app.travel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import syveno.com.traveler.TravelerUtils;

import app.alarm.AlarmStore;

/**
 * Export helpers.
 */
public class Exporter {

    /**
     * The temporary export database. Its tables are created from the CREATE statements of the
     * app's own databases, so they keep the same columns in the same order and the export can
     * copy rows with INSERT ... SELECT *.
     */
    public static class DbHelper extends SQLiteOpenHelper {
        public SQLiteDatabase db;

        public DbHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        /**
         * Returns the same writable database on every call while it stays open.
         */
        public SQLiteDatabase getDb() {
            if (db == null || !db.isOpen()) {
                db = getWritableDatabase();
            }
            return db;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SQLiteDatabase steps = TravelerUtils.getStepsDb();
            for (String table : new String[]{"travels", "steps", "d4Coord", "attachments"}) {
                createLike(db, steps, table);
            }
            AlarmStore alarms = AlarmStore.Holder.instance;
            if (alarms.context == null) {
                alarms.context = TravelerUtils.appContext;
            }
            createLike(db, alarms.getDatabase(), "alcl");
            createLike(db, TravelerUtils.getLocationsDb(), "cities");
        }

        private static void createLike(SQLiteDatabase db, SQLiteDatabase source, String table) {
            String sql = TravelerUtils.getTableSql(source, table);
            if (sql != null) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
