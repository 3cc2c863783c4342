/*
 * Keeps one shared connection to the alarm database and turns SQL queries on the alcl table into
 * AlarmRecord arrays. Callers must set context before the first query. getDatabase opens the
 * database on demand and reopens it after close, so callers close it when they are done and the
 * next query opens it again.
 */
package app.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.Objects;

import database.DatabaseHelper;

public class AlarmStore {

    public static class Holder { // создается только при обращении
        public static final AlarmStore instance = new AlarmStore();
    }

    private AlarmStore() {
        super();
    }

    public Context context;

    public SQLiteDatabase database = null;

    public synchronized void close() {

        if (database != null && database.isOpen())
            database.close();

    }

    /**
     * Throws NullPointerException if context was never set. Opens through DatabaseHelper only when
     * there is no open handle, so repeated calls reuse one connection.
     */
    public final SQLiteDatabase getDatabase() {

        Objects.requireNonNull(context, "AlarmStore.init(Contex) must be called");

        if (database == null || !database.isOpen()) {

            DatabaseHelper dbHelper = new DatabaseHelper(context, "alclock.db", 1);
            database = dbHelper.openDatabase();

        }
        return database;

    }

    public AlarmRecord getAlarm(long alarmId) {
        // loadAlarms(0) would load every row, so an id of 0 or less finds nothing.
        AlarmRecord[] loadedAlarms = alarmId > 0 ? loadAlarms(alarmId) : new AlarmRecord[0];
        return loadedAlarms.length > 0 ? loadedAlarms[0] : null;
    }

    /**
     * An id of 0 or less drops the WHERE clause and returns every row.
     */
    public final AlarmRecord[] loadAlarms(long alarmId) {
        String id = alarmId > 0 ? "SELECT * FROM alcl WHERE " + BaseColumns._ID + "=" + alarmId
                : "SELECT * FROM alcl";
        return runQuery(id);
    }

    // runQuery сам не закрывает database
    public final AlarmRecord[] runQuery(String selectStrings) {
        Cursor data;

        try {
            data = getDatabase().rawQuery(selectStrings, null); // getDatabase ленивая, открывает необходимое, но само не закрывает
        } catch (SQLiteException e) {
            data = null;
            e.printStackTrace();
        }
        // A failed query and an empty result both give a zero-length array, never null, and the
        // cursor is closed on every path where it was opened.
        int rowTotal = 0;
        AlarmRecord[] loadedAlarms;
        if (data != null && data.moveToFirst()) {
            rowTotal = data.getCount();
            loadedAlarms = new AlarmRecord[rowTotal];
            for (int i = 0; i < rowTotal; i++) {
                loadedAlarms[i] = new AlarmRecord(data);
                data.moveToNext();
            }
        } else {
            loadedAlarms = new AlarmRecord[0];
        }
        if (data != null) data.close();
        return loadedAlarms;
    }


}
