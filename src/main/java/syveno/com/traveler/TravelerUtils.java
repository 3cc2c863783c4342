/*
 * Static helpers for a travel app built around two SQLite databases: steps.db holds travels,
 * steps, their coordinate rows and attachments, and locations.db holds cities, timezones, captions
 * and view layouts. Each database handle is opened lazily by getStepsDb or getLocationsDb, kept in
 * a static field that every query method shares, and dropped by closeDatabases so the next getter
 * call reopens it. appContext must be set before the first getter call. Zip import and export work
 * on lists of ImportFile: readZipEntries lists an archive, extractZip writes the chosen entries
 * and updates their records, and exportZip writes files back through createZipEntry. The rest are
 * small string, path and SQL helpers.
 */
package syveno.com.traveler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import app.travel.archive.ImportFile;
import app.travel.archive.ProgressListener;
import app.travel.City;
import app.travel.Coordinate;
import app.travel.ProgressReporter;
import app.travel.RowTable;
import app.travel.SparseNames;
import app.travel.StepData;
import app.travel.StringPair;
import app.travel.TravelSegment;
import app.travel.TravelSummary;

import database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class TravelerUtils {

    /**
     * Passed to DatabaseHelper by getLocationsDb and getStepsDb; getDatabasesPath uses
     * Traveler.appContext instead.
     */
    public static Context appContext;
    /**
     * Shared handle, null until getLocationsDb first runs and again after closeDatabases; methods
     * should reach it through the getter, not read it directly.
     */
    public static SQLiteDatabase locationsDb;
    /**
     * Shared handle for steps.db with the same lifecycle as locationsDb; getStepIds, getTravels
     * and getStepCoordinates call getStepsDb only to open it and then read this field.
     */
    public static SQLiteDatabase stepsDb;
    public static Context resourceContext;

    /**
     * Builds one TravelSegment per matching row, in the order SQLite returns them, since there is
     * no ORDER BY, not in the order of stepIds; ids with no row are simply absent and no match
     * gives a zero-length array.
     */
    public static TravelSegment[] getStepsByIds(long[] stepIds) {
        String ids = "SELECT * FROM steps WHERE _id IN (" + Traveler.joinLongs(stepIds) + ")";
        final SQLiteDatabase stepsDb = getStepsDb();
        Cursor stc = stepsDb.rawQuery(ids, null);
        TravelSegment[] points;
        if (stc != null && stc.moveToFirst()) {
            int stcSteps = stc.getCount();
            points = new TravelSegment[stcSteps];
            // The loop is driven by getCount, so moveToNext is stepped once per filled element.
            for (int i = 0; i < stcSteps; i++) {
                TravelSegment sa = new TravelSegment();
                sa.readFrom(stc);
                points[i] = sa;
                stc.moveToNext();
            }
        } else {
            points = new TravelSegment[0];
        }
        stc.close();
        return points;
    }

    /**
     * Nulling each field after closing is what makes the next getter call open a fresh handle
     * instead of returning a closed one.
     */
    public static void closeDatabases() {
        if (stepsDb != null) {
            stepsDb.close();
            stepsDb = null;
        }
        if (locationsDb != null) {
            locationsDb.close();
            locationsDb = null;
        }
    }

    /**
     * Adds up the size field of every entry; an empty list gives 0.
     */
    public static long totalSize(ArrayList<ImportFile> list) {
        long sum = 0;
        for (ImportFile file : list) {
            sum += file.size;
        }
        return sum;
    }

    // Replaces the last segment of the files directory path with "/databases/"
    public static String getDatabasesPath() {
        // For a files dir such as "/data/user/0/app/files", lastIndexOf finds the slash before
        // "files", and StringBuilder.replace clamps the end index to the length, so the result is
        // "/data/user/0/app/databases/"; only the slash and up to 24 following characters are
        // replaced.
        StringBuilder str = new StringBuilder(Traveler.appContext.getFilesDir().getPath());
        int l = str.lastIndexOf("/");
        str.replace(l, l + 25, "/databases/");
        return str.toString();
    }

    /**
     * Builds the field layout for the output sName in the current language. With sID > 0 the
     * step's own typ column overrides sType, and the step's stored values fill each row.
     */
    public static RowTable loadViewStructure(String sName, int sType, long sID) {
        Cursor s = null;
        if (sID > 0) {
            final SQLiteDatabase stepsDb = getStepsDb();
            s = stepsDb.rawQuery("SELECT * FROM steps WHERE _id=?", new String[]{Long.toString(sID)});
            // If the step row is missing, sType stays as passed in and only an error is logged.
            if (s.moveToFirst()) {
                sType = s.getInt(s.getColumnIndex("typ"));
            } else {
                Log.e("Traveler", "getVStructure(). DB 'Steps' dsnt contain 1: \"+Integer.toString(sID)); ");
            }
        }
        final SQLiteDatabase locationsDb = getLocationsDb();
        Cursor c = locationsDb.rawQuery("SELECT " +
                "viewField.view_name, viewField.typ, viewField.vquery, viewField.vrParams, viewField.ColToView, viewField.ColValue, Caption.cap " +
                "FROM Voutput JOIN Voutput_composition ON Voutput._id=Voutput_composition.output " +
                "JOIN ViewField ON Voutput_composition.feilds=ViewField._id " +
                "JOIN Caption ON Caption.view_id=ViewField._id " +
                "WHERE Voutput.name=? AND Caption.lang_id=? AND Caption.type_id=? " +
                "ORDER BY Voutput_composition.row", new String[]{sName, Integer.toString(Traveler.languageIndex), Integer.toString(sType)});
        // The table is sized from the layout row count, and rows are filled in
        // Voutput_composition.row order.
        RowTable vs = new RowTable(c.getCount());
        vs.stepType = sType;
        if (c.moveToFirst()) {
            int i = 0;
            do {
                vs.rows[i].name = c.getString(0);
                vs.rows[i].type = c.getString(1);
                vs.rows[i].query = c.getString(2);
                // The vrParams column becomes the single query argument of the row.
                vs.rows[i].queryArgs = new String[]{c.getString(3)};
                vs.rows[i].hint = c.getString(4);
                vs.rows[i].keyField = c.getString(5);
                vs.rows[i].label = c.getString(6);
                i++;
            } while (c.moveToNext());
            // Step values are copied only when layout rows exist; s is still open here and is
            // closed in both branches.
            if (sID > 0) {
                if (s.moveToFirst()) {
                    for (int j = 0; j < vs.rows.length; j++) {
                        int index = s.getColumnIndex(vs.rows[j].name);
                        // Only an index above zero counts as found, so a missing column (-1) and
                        // the row's first column are both logged and skipped.
                        if (index > 0) {
                            vs.rows[j].value = s.getString(index);
                        } else Log.e("Traveler", "getVStructure(). DB 'Steps' dsnt contain value for: " + vs.rows[j].name);
                    }
                } else {
                    Log.e("Traveler", "getVStructure(). DB 'Steps' dsnt contain 2: " + Long.toString(sID));
                }
                s.close();
            }
        } else {
            Log.e("Traveler", "getVStructure(). DB 'Locations' dsnt contain: Name=" + sName + ", lang=" + Traveler.languageIndex + ", sType=" + Integer.toString(sType) + ", sID=" + sID);
            // With no layout rows the step cursor is closed here, because the branch above that
            // closes it did not run.
            if (s != null) s.close();
        }
        c.close();
        return vs;
    }

    // Extracts the entries listed in files into destinationPath and updates their properties
    public static void extractZip(InputStream inStream, String destinationPath, ArrayList<ImportFile> files, ProgressListener prLstnr)
            throws IOException {
        // Only entries whose name exactly equals the path of an ImportFile in files are written.
        // Every other entry is skipped and left unread.
        byte[] buffer = new byte[4096];

        ZipInputStream zipstream = new ZipInputStream(new BufferedInputStream(
                inStream));

        ZipEntry zipentry;

        while ((zipentry = zipstream.getNextEntry()) != null) {
            String entryName = zipentry.getName();
            ImportFile ifile = null;

            if (entryName != null && !entryName.isEmpty()) {
                for (ImportFile fileName : files) {
                    if (entryName.equals(fileName.path)) {
                        ifile = fileName;
                        break;
                    }
                }
            }

            if (ifile != null) {
                // resolveEntryTarget throws before anything is written when the entry name
                // resolves outside destinationPath.
                File target = resolveEntryTarget(destinationPath, zipentry.getName());
                if (zipentry.isDirectory()) {
                    File fmd = target;
                    // mkdirs returns false when the directory already exists, so isDirectory keeps
                    // an existing directory from being treated as a failure.
                    if (!fmd.mkdirs() && !fmd.isDirectory()) {
                        throw new IOException("Can't create output subdirectory");
                    }
                } else {
                    FileOutputStream fmd = new FileOutputStream(target);
                    int bytesRead;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this copies exactly one entry.
                    while ((bytesRead = zipstream.read(buffer)) > -1) {
                        fmd.write(buffer, 0, bytesRead);
                    }
                    fmd.close();

                    // The record is rewritten to point at the extracted file, so a later entry
                    // with the same name no longer matches this record's path.
                    ifile.path = destinationPath + "/" + zipentry.getName();
                    ifile.name = zipentry.getName();
                    ifile.comment = zipentry.getComment();
                    // The entry counts as compressed when its stored and real sizes differ; a
                    // STORED entry has equal sizes.
                    ifile.compressed = (zipentry.getCompressedSize() != zipentry.getSize());
                    ifile.extra = zipentry.getExtra();
                    ifile.size = zipentry.getSize();
                    zipentry.getCompressedSize();

                    zipstream.closeEntry();
                }
            }
        }
        zipstream.close();
        inStream.close();
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved first. For
     * destinationPath "/d", entry "../x" resolves to "/x" and throws, while "a/b" resolves to
     * "/d/a/b" and is accepted.
     */
    private static File resolveEntryTarget(String destinationPath, String entryName) throws IOException {
        String basePath = new File(destinationPath + "/").getCanonicalPath();
        File target = new File(destinationPath + "/" + entryName);
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/dx/a" from passing the prefix test for
        // base "/d".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    // Returns true if every file was exported; false otherwise
    public static boolean exportZip(ArrayList<ImportFile> files, ContentResolver cr, Uri uri, ProgressListener pl) throws IOException {
        // The output comes from the ContentResolver, so uri can be any writable content or file
        // Uri.
        OutputStream oStream = cr.openOutputStream(uri);
        boolean result = true;

        ZipOutputStream zipstream = new ZipOutputStream(new BufferedOutputStream(
                oStream));

        byte[] buffer = new byte[8192];

        long totalSaved = 0;

        for (ImportFile file : files) {
            ZipEntry zipEntry;
            FileInputStream inStream;
            // A FileNotFoundException from either createZipEntry or opening the file records the
            // error on that ImportFile and skips it. Any other IOException propagates and leaves
            // the archive unfinished.
            try {
                zipEntry = createZipEntry(file);
                inStream = new FileInputStream(file.path);
            } catch (FileNotFoundException e) {
                Log.e("Traveler", "Can't include file to Export.", e);

                file.error = e;
                result = false;
                continue;
            }

            // For a STORED entry, createZipEntry must already have set the size, compressed size
            // and CRC, or ZipOutputStream rejects the entry.
            zipstream.putNextEntry(zipEntry);

            int bytesRead;
            while ((bytesRead = inStream.read(buffer)) > -1) {
                zipstream.write(buffer, 0, bytesRead);

                // Progress is a running byte count across all files, not per file, and pl must be
                // a ProgressReporter because of the cast.
                if (pl != null) {
                    totalSaved += bytesRead;
                    ((ProgressReporter) pl).onProgress(totalSaved);
                }
            }

            zipstream.closeEntry();
            inStream.close();
        }
        // Closing the ZipOutputStream writes the central directory and closes the wrapped streams,
        // including the one from the resolver.
        zipstream.close();

        return result;
    }

    /**
     * Puts ", " only between items, so [1, 2] gives "1, 2" and an empty collection gives "".
     */
    public static String joinCollection(Collection<?> s) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Reads the whole reader in 4096-character chunks and always closes it, even when a read
     * fails, ignoring errors from close.
     */
    public static String readAll(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        String str;
        try {
            char[] buffer = new char[4096];
            int l;
            while ((l = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, l);
            }
            writer.flush();
        } finally {
            try {
                reader.close();
            } catch (final IOException ex) {
                // ignored
            }
            try {
                writer.close();
            } catch (final IOException ex) {
                // ignored
            }
        }
        str = writer.toString();
        // A leading U+FEFF byte order mark is dropped, so text from files saved with a BOM
        // compares equal to text without one.
        if (str.startsWith("\uFEFF")) {
            return str.substring(1);
        }
        return str;
    }

    // Creates a ZipEntry for the file; uncompressed files are stored with their size and CRC
    public static ZipEntry createZipEntry(ImportFile zipEntryInfo) throws IOException {
        ZipEntry zipEntry = new ZipEntry(zipEntryInfo.name);

        zipEntry.setComment(zipEntryInfo.comment);

        // ZipOutputStream needs size, compressed size and CRC before the data of a STORED entry,
        // so the file is read once here just to compute the CRC. DEFLATED entries get these values
        // from the stream.
        if (!zipEntryInfo.compressed) {
            zipEntry.setMethod(ZipEntry.STORED);

            File tmp = new File(zipEntryInfo.path);

            zipEntry.setSize(tmp.length());
            zipEntry.setCompressedSize(tmp.length());

            FileInputStream is = new FileInputStream(tmp);

            byte[] buffer = new byte[4096];

            CRC32 crc = new CRC32();

            int read;
            while ((read = is.read(buffer)) > -1) {
                crc.update(buffer, 0, read);
            }
            is.close();

            zipEntry.setCrc(crc.getValue());
        } else {
            zipEntry.setMethod(ZipEntry.DEFLATED);
        }

        zipEntry.setExtra(zipEntryInfo.extra);

        return zipEntry;
    }

    /**
     * Matches the name field case-insensitively and returns the first hit. A null list, a null
     * name or an empty name gives null.
     */
    public static ImportFile findByName(ArrayList<ImportFile> list, String name) {
        if (list == null || name == null || name.isEmpty()) {
            return null;
        }

        ImportFile zipFileInfo = null;

        for (ImportFile file : list) {
            if (name.equalsIgnoreCase(file.name)) {
                zipFileInfo = file;
                break;
            }
        }

        return zipFileInfo;
    }

    // Looks up the timezone for the given id, caching the result
    public static String getTimezone(String tz) {
        String sqlTZ;
        int pos = tz.hashCode();
        sqlTZ = SparseNames.INSTANCE.names.get(pos);
        if (sqlTZ == null) {
            Cursor ctz = getLocationsDb().rawQuery("SELECT timezone FROM tz WHERE _id=?", new String[]{tz});
            if (ctz.moveToFirst()) sqlTZ = ctz.getString(0);
            ctz.close();
            SparseNames.INSTANCE.names.put(pos, sqlTZ);
        }
        return sqlTZ;
    }

    /**
     * Returns the CREATE statement that sqlite_master stores under tableName, or null when no
     * object has that name.
     */
    public static String getTableSql(SQLiteDatabase db, String tableName) {
        String cols = null;
        Cursor cr = db.rawQuery("SELECT sql FROM SQLITE_MASTER WHERE name=?", new String[]{String.valueOf(tableName)});
        if (cr.getCount() > 0) {
            cr.moveToFirst();
            cols = cr.getString(cr.getColumnIndex("sql"));
        }
        cr.close();
        return cols;
    }

    /**
     * Returns the reference timezone of a city in the given country,
     * or of any city of that country when city is empty.
     */
    public static String findCityTimezone(String country, String city) {
        // An empty string, not null, is returned when no city matches.
        String tz = "";
        String query;
        String[] args;
        if (city != null && !city.isEmpty()) {
            query = "SELECT reftz FROM cities WHERE country=? AND asciiname=? LIMIT 1";
            // String.valueOf turns a null country into the text "null". LIMIT 1 without ORDER BY
            // returns whichever matching row SQLite yields first.
            args = new String[]{String.valueOf(country), city};
        } else {
            query = "SELECT reftz FROM cities WHERE country=? LIMIT 1";
            args = new String[]{String.valueOf(country)};
        }
        Cursor cstms = getLocationsDb().rawQuery(query, args);
        if (cstms.moveToFirst()) {
            tz = cstms.getString(0);
        }
        cstms.close();
        return tz;
    }

    // Returns the step ids of a travel ordered by departure time, or null if there are none
    public static long[] getStepIds(long travelId) {
        // Steps are ordered by the DateTime of their departure coordinate row, d4Coord_out.
        String query = "SELECT steps._id FROM steps JOIN d4Coord ON steps.d4Coord_out=d4Coord._id WHERE travel_id=" + travelId + " ORDER BY d4Coord.DateTime";
        long[] stepIds = null;
        // Called only to make sure the stepsDb field is open before it is read directly below.
        getStepsDb();
        Cursor cr = stepsDb.rawQuery(query, null);
        if (cr.moveToFirst()) {
            int numRows = cr.getCount();
            stepIds = new long[numRows];
            for (int i = 0; i < numRows; i++) {
                stepIds[i] = cr.getLong(0);
                cr.moveToNext();
            }
        } else {
            Log.e("Traveler", "DB steps.steps doesnt contain Travel with id: " + travelId);
        }
        cr.close();
        return stepIds;
    }

    /**
     * Reads name, start, end, _id, tzS and tzE by column name from every row. It returns null
     * rather than an empty array when the cursor has no rows, and it leaves the cursor open for
     * the caller to close.
     */
    public static StepData[] readTravels(Cursor cr) {
        StepData[] result = null;
        if (cr.moveToFirst()) {
            int totalTravels = cr.getCount();
            result = new StepData[totalTravels];
            for (int i = 0; i < totalTravels; i++) {
                result[i] = new StepData(cr.getString(cr.getColumnIndex("name")), cr.getLong(cr.getColumnIndex("start")), cr.getLong(cr.getColumnIndex("end")), cr.getLong(cr.getColumnIndex("_id")),
                        cr.getString(cr.getColumnIndex("tzS")), cr.getString(cr.getColumnIndex("tzE")));
                cr.moveToNext();
            }
        }
        return result;
    }

    // Reads travels from steps.travels; id <= 0 returns all travels
    public static StepData[] getTravels(long id) {
        StepData[] result = null;
        String query;
        // A positive id yields at most one row; the full list is ordered by start.
        query = (id > 0 ? "SELECT * FROM travels WHERE _id=" + id : "SELECT * FROM travels ORDER BY start");
        getStepsDb();
        Cursor cr = stepsDb.rawQuery(query, null);
        result = readTravels(cr);
        cr.close();
        return result;
    }

    // Returns custom cities (geonameid is null); id <= 0 returns all of them
    public static City[] getCities(long id) {
        String query;
        query = (id > 0 ? "SELECT _id, asciiname, latitude, longitude, country, reftz FROM cities WHERE geonameid is NULL AND _id=" + id
                : "SELECT _id, asciiname, latitude, longitude, country, reftz FROM cities WHERE geonameid is NULL");
        Cursor cr = getLocationsDb().rawQuery(query, null);
        int sz = cr.getCount();
        final City[] cities = new City[sz];
        if (cr.moveToFirst()) {
            for (int i = 0; i < sz; i++) {
                cities[i] = new City(cr);
                cr.moveToNext();
            }
        }
        cr.close();
        return cities;
    }

    // Adds each row of the query as a column name to value map; returns false if there were no rows
    public static boolean queryToMaps(String query, String[] args, ArrayList<HashMap<String, String>> output) {
        // Always queries locations.db. Values are read as strings and rows are appended to output
        // without clearing it.
        Cursor cursor = getLocationsDb().rawQuery(query, args);
        final int colCount = cursor.getColumnCount();
        final boolean isThere = cursor.moveToFirst();
        if (isThere) {
            do {
                HashMap<String, String> map = new HashMap<String, String>(colCount);
                for (int i = 0; i < colCount; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                output.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return isThere;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * trim removes leading and trailing characters up to U+0020, so "  " counts as blank while
     * isNotEmpty("  ") is true.
     */
    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Two nulls are equal through the identity check; a single null is never equal to anything.
     */
    public static boolean equalsSafe(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if ((a == null) || (b == null)) {
            return false;
        }

        return a.equals(b);
    }

    public static String getCallerClassName() {
        // Frame 3 is read, so the result depends on the fixed number of frames between the stack
        // capture and the caller. Calling this through another helper reports a different method.
        // The result looks like "com.x.Foo (bar)".
        String callerClassName = Thread.currentThread().getStackTrace()[3].getClassName();
        return callerClassName + " (" + Thread.currentThread().getStackTrace()[3].getMethodName() + ")";
    }

    public static int getCallerLineNumber() {
        return Thread.currentThread().getStackTrace()[3].getLineNumber();
    }

    /**
     * Both arguments are quoted so regex metacharacters, "$" and "\" are taken literally:
     * replaceLiteral("a.b.c", ".", "$") gives "a$b$c".
     */
    public static String replaceLiteral(String original, String toReplace, String replaceWith) {
        return original.replaceAll(Pattern.quote(toReplace), Matcher.quoteReplacement(replaceWith));
    }

    /**
     * first comes from view_id 3 and second from view_id 8; either stays at its StringPair default
     * when no caption row exists.
     */
    public static StringPair getCaption(final int typeId, final int langId) {
        String query = "SELECT cap FROM Caption WHERE view_id=8 AND lang_id=" + langId + " AND type_id=" + typeId;
        String query0 = "SELECT cap FROM Caption WHERE view_id=3 AND lang_id=" + langId + " AND type_id=" + typeId;

        StringPair caption = new StringPair();
        Cursor c = getLocationsDb().rawQuery(query0, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            caption.first = c.getString(c.getColumnIndex("cap"));
        }
        c.close();
        c = getLocationsDb().rawQuery(query, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            caption.second = c.getString(c.getColumnIndex("cap"));
        }
        c.close();

        return caption;
    }

    // Inserts a travel, or updates it when id > 0; returns its id, or -1 if the update failed
    public static long saveTravel(String name, long start, String tzS, long end, String tzE, long id) {

        // Null strings and non-positive times are left out of the values, so an update keeps the
        // stored columns for them.
        ContentValues cv = new ContentValues();
        if (name != null) cv.put("name", name);
        if (start > 0) cv.put("start", start);
        if (tzS != null) cv.put("tzS", tzS);
        if (end > 0) cv.put("end", end);
        if (tzE != null) cv.put("tzE", tzE);
        SQLiteDatabase stepsDb = getStepsDb();
        if (id > 0) {
            cv.put("_id", id);
            // The update must change exactly one row; zero matches or more than one return -1.
            if (1 != stepsDb.update("travels", cv, "_id=" + id, null)) id = -1;
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure.
            id = stepsDb.insert("travels", null, cv);
        }
        return id;
    }

    public static String urlToPath(URL url) {
        try {
            // A literal "+" is escaped to %2b first so URLDecoder keeps it instead of turning it
            // into a space: "/a+b%20c/" becomes "/a+b c".
            final String path = URLDecoder.decode(url.getPath()
                    .replace("+", "%2b"), "UTF-8");
            String fileName = new File(path).getAbsolutePath();
            if (fileName.endsWith("/"))
                fileName = fileName.substring(0, fileName.length() - 1);
            return fileName;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Can never happen", e);
        }
    }

    public static String[] splitAndTrim(String string, String separators) {
        if (string == null) return null;
        // Every character of separators goes inside one regex character class, so ("a, b;c", ",;")
        // gives ["a", "b", "c"]. String.split drops trailing empty tokens.
        String[] tokens = string.split("[" + separators + "]");
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokens[i].trim();
        }
        return tokens;
    }

    /**
     * Joins with a bare comma, unlike joinCollection; null elements become "null", and a null
     * array returns null.
     */
    public static String joinArray(Object[] objs) {
        if (objs == null) return null;
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < objs.length; i++) {
            if (i > 0) res.append(",");
            res.append(String.valueOf(objs[i]));
        }
        return res.toString();
    }

    /**
     * path is taken relative to getDatabasesPath. An SQLiteException is printed and reported as
     * false instead of thrown.
     */
    public static boolean attachDatabase(SQLiteDatabase db, String path, String asName) {
        boolean result = false;
        String query = "ATTACH '" + getDatabasesPath() + path + "' AS " + asName;
        try {
            db.execSQL(query);
            result = true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Detaches the database with the given name */
    public static void detachDatabase(SQLiteDatabase db, String asName) {
        try {
            db.execSQL("DETACH " + asName);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts non-overlapping matches because the search resumes after each hit: ("aaaa", "aa")
     * gives 2.
     */
    public static int countOccurrences(String haystack, String needle) {
        if (haystack == null || haystack.isEmpty() || needle.isEmpty()) return 0;

        int count = 0;

        int index = 0;

        while ((index = haystack.indexOf(needle, index)) != -1) {
            ++count;
            index += needle.length();
        }

        return count;
    }

    public static long deleteSteps(long tId, String ids) {
        // Normalizes a list such as "[1, 2]" or "1,2" into the parenthesised form "(1, 2)" or
        // "(1,2)" that SQL IN expects.
        String idsNew = ids.replace("[", "(")
                .replace("]", ")");

        if (!idsNew.contains("(")) {
            idsNew = "(" + idsNew;
        }

        if (!idsNew.contains(")")) {
            idsNew = idsNew + ")";
        }

        String out_Itinerary = "_id IN (SELECT d4Coord_out FROM steps WHERE _id IN " + idsNew + ")";
        String in_Itinerary = "_id IN (SELECT d4Coord_in FROM steps WHERE _id IN " + idsNew + ")";

        final SQLiteDatabase stepsDb = getStepsDb();
        stepsDb.beginTransaction();
        long result = 0;
        // Coordinate rows are found through the steps rows, so they must be deleted before the
        // steps; reversing the order would leave orphaned d4Coord rows. The transaction rolls
        // everything back if any delete throws.
        try {
            // Clean itinerary coordinates
            stepsDb.delete("d4Coord", out_Itinerary, null);
            stepsDb.delete("d4Coord", in_Itinerary, null);
            // Clean attachments
            stepsDb.delete("attachments", "travel_id=" + tId + " AND step_id IN " + idsNew, null);
            // Delete steps
            result = stepsDb.delete("steps", "travel_id=" + Long.toString(tId) + " AND _id IN " + idsNew, null);
            stepsDb.setTransactionSuccessful();
        } finally {
            stepsDb.endTransaction();
        }
        return result;
    }

    public static void deleteTravel(long tId) {
        String s_tId = Long.toString(tId);
        final SQLiteDatabase stepsDb = getStepsDb();
        stepsDb.beginTransaction();
        try {
            // Clean coordinates
            stepsDb.delete("d4Coord", "_id in " +
                    "(SELECT d4Coord_out FROM steps WHERE travel_id=? UNION SELECT d4Coord_in FROM steps WHERE travel_id=?)", new String[]{s_tId, s_tId});
            // Clean attachments
            stepsDb.delete("attachments", "travel_id=" + tId, null);
            // Delete steps
            stepsDb.delete("steps", "travel_id=" + s_tId, null);
            // Delete travel
            stepsDb.delete("travels", "_id=" + s_tId, null);
            stepsDb.setTransactionSuccessful();
        } finally {
            stepsDb.endTransaction();
        }
    }

    /**
     * Splits milliseconds into minutes, seconds and milliseconds, with minutes not capped at 60:
     * 125432 gives "02:05.432s".
     */
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d.%03ds",
                duration / 60000,
                (duration % 60000) / 1000,
                (duration % 1000)
        );
    }

    /**
     * Fills row values from the d4Coord row using the same index-above-zero rule as
     * loadViewStructure, then copies TZ, alarm, latitude and longitude into coordinate. When no
     * row exists, nothing is changed.
     */
    public static void loadCoordinate(RowTable vs, long coordRowId, Coordinate coordinate) {
        final SQLiteDatabase stepsDb = getStepsDb();
        Cursor s = stepsDb.rawQuery("SELECT * FROM d4Coord WHERE _id=?", new String[]{Long.toString(coordRowId)});
        if (s.moveToFirst()) {
            for (int i = 0; i < vs.rows.length; i++) {
                int index = s.getColumnIndex(vs.rows[i].name);
                if (index > 0) {
                    vs.rows[i].value = s.getString(index);
                } else Log.e("Traveler", "getVStructure(). DB 'd4Coord' dsnt contain column for: " + vs.rows[i].name);
            }
            coordinate.timezone = s.getString(s.getColumnIndex("TZ"));
            coordinate.alarm = s.getLong(s.getColumnIndex("alarm"));
            coordinate.latitude = s.getFloat(s.getColumnIndex("latitude"));
            coordinate.longitude = s.getFloat(s.getColumnIndex("longitude"));
        } else {
            Log.e("Traveler", "DB 'd4Coord' dsnt contain: " + coordRowId);
        }
        s.close();
    }

    // Returns ids of travels in progress at the given time or starting after it
    public static long[] findCurrentOrLaterTravelIds(long atTime) {
        long[] ids;

        // A travel that starts exactly at atTime matches neither condition and is left out.
        String query = "SELECT _id FROM Travels WHERE (start<" + atTime + " AND end>" + atTime + ") OR start>" + atTime;

        Cursor c = getStepsDb().rawQuery(query, null);
        int rtn = c.getCount();
        if (rtn > 0) {
            ids = new long[rtn];
            c.moveToFirst();

            for (int i = 0; i < rtn; i++) {
                ids[i] = c.getLong(c.getColumnIndex("_id"));
                c.moveToNext();
            }
        } else ids = new long[0];
        c.close();
        return ids;
    }

    /**
     * sQueryFilter is matched against the country column; names come back sorted by asciiname.
     */
    public static String[] getCityNames(String sQueryFilter) {
        ArrayList<HashMap<String, String>> cityNames = new ArrayList<HashMap<String, String>>();
        queryToMaps("SELECT asciiname FROM cities WHERE country=?" + " ORDER BY asciiname", new String[]{sQueryFilter}, cityNames);
        final String[] result = new String[cityNames.size()];
        for (int i = 0; i < result.length; i++) {
            HashMap<String, String> map = cityNames.get(i);
            result[i] = map.get("asciiname");
        }
        return result;
    }

    // Returns departure and arrival time and timezone of each step of a travel, or null if it has no steps
    public static TravelSummary[] getStepCoordinates(long travelId) {
        getStepsDb();
        TravelSummary[] coordinates = null;
        // Departure and arrival come from two queries on d4Coord_out and d4Coord_in and are
        // matched by step id. A step with no arrival row keeps the default end and endTimezone. The
        // rows have no ORDER BY.
        String query = "SELECT DateTime, TZ, steps._id FROM steps JOIN d4Coord ON steps.d4Coord_out=d4Coord._id WHERE travel_id=" + travelId;
        Cursor s = stepsDb.rawQuery(query, null);
        if (s.moveToFirst()) {
            int ln = s.getCount();
            coordinates = new TravelSummary[ln];
            for (int i = 0; i < ln; i++) {
                coordinates[i] = new TravelSummary();
                coordinates[i].begin = s.getLong(s.getColumnIndex("DateTime"));
                coordinates[i].beginTimezone = s.getString(s.getColumnIndex("TZ"));
                coordinates[i].stepId = s.getLong(s.getColumnIndex("_id"));
                s.moveToNext();
            }
            query = "SELECT DateTime, TZ, steps._id FROM steps JOIN d4Coord ON steps.d4Coord_in=d4Coord._id WHERE travel_id=" + travelId;
            s.close();
            s = stepsDb.rawQuery(query, null);
            // An empty arrival result gives a count of 0, so the matching loop below is skipped.
            s.moveToFirst();
            int it = s.getCount();
            for (int i = 0; i < it; i++) {
                int result = -1;
                // Linear search for the departure entry with the same step id; an arrival row with
                // no match is ignored.
                for (int j = 0; j < ln; j++) {
                    if (coordinates[j].stepId == s.getLong(s.getColumnIndex("_id"))) {
                        result = j;
                        break;
                    }
                }
                if (result > -1) {
                    coordinates[result].end = s.getLong(s.getColumnIndex("DateTime"));
                    coordinates[result].endTimezone = s.getString(s.getColumnIndex("TZ"));
                }
                s.moveToNext();
            }
        }
        s.close();
        return coordinates;
    }

    public static SQLiteDatabase getLocationsDb() {
        if (locationsDb == null) {
            // Opened once, at version 4, through DatabaseHelper with appContext, then reused until
            // closeDatabases.
            locationsDb = new DatabaseHelper(appContext, "locations.db", 4).openDatabase();
        }
        return locationsDb;
    }

    public static SQLiteDatabase getStepsDb() {
        if (stepsDb == null) {
            // Opened once, at version 3, through DatabaseHelper with appContext, then reused until
            // closeDatabases.
            stepsDb = new DatabaseHelper(appContext, "steps.db", 3).openDatabase();
        }
        return stepsDb;
    }

    /**
     * Reads all entries of a zip archive together with their properties.
     *
     * @param inputStream the InputStream of the ZIP archive to be imported
     * @return a list of all entries in the ZIP with their properties
     * @throws IOException on errors while reading the archive
     */
    public static ArrayList<ImportFile> readZipEntries(InputStream inputStream) throws IOException {
        final ArrayList<ImportFile> list = new ArrayList<ImportFile>();
        ImportFile ifile;

        // Entry data is never read, so for entries whose sizes are written after their data,
        // getSize and getCompressedSize are still -1 here and compressed ends up false. The stream
        // is left open for the caller.
        ZipInputStream zipstream = new ZipInputStream(inputStream);
        ZipEntry entry;

        while ((entry = zipstream.getNextEntry()) != null) {
            // The first field keeps the full entry path, which extractZip later matches against,
            // and the second keeps only its last segment.
            ifile = new ImportFile(entry.getName(), new File(entry.getName()).getName(),
                    (entry.getCompressedSize() != entry.getSize()), entry.getComment(), entry.getExtra(), entry.getSize(), entry.getCompressedSize());
            list.add(ifile);
        }
        return list;
    }
}
