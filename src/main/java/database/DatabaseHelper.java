package database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens one of the app's databases (steps.db, locations.db, alclock.db) in the app's databases
 * folder. The first open creates the file and runs the script res/raw/NAME.sql (NAME is the file
 * name without ".db") statement by statement: the tables, views and the shipped data.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String fileName;

    public DatabaseHelper(Context ctx, String fileName, int version) {
        super(ctx, fileName, null, version);
        this.context = ctx;
        this.fileName = fileName;
    }

    /**
     * Creates the database on first use and opens it read-write.
     */
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the helper's transaction: a failing statement leaves no half-made file.
        String script = fileName.substring(0, fileName.lastIndexOf('.'));
        int res = context.getResources().getIdentifier(script, "raw", context.getPackageName());
        String sql;
        try (InputStream in = context.getResources().openRawResource(res)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            sql = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("Can't read the script of " + fileName, e);
        }
        // A statement ends with ';' at the end of a line; lines starting with "--" are comments.
        for (String statement : sql.split(";[ \\t\\r]*\\n")) {
            StringBuilder text = new StringBuilder();
            for (String line : statement.split("\\n")) {
                if (!line.trim().startsWith("--")) {
                    text.append(line).append('\n');
                }
            }
            String s = text.toString().trim();
            if (s.endsWith(";")) {
                s = s.substring(0, s.length() - 1);
            }
            if (!s.isEmpty()) {
                db.execSQL(s);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the current schema of each file is shipped; there is no older one to migrate.
    }
}
