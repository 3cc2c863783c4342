/*
 * Imports a packed travel export in two phases. First, openImportDatabase extracts one named
 * database entry from the StorageProvider archive into the app's external files folder and opens
 * it as db. Then ImportTask copies its content into the steps database on a background thread.
 * Each static import method returns a map from old row ids to new ones, and later stages take the
 * earlier maps to rewrite their references, which fixes the order: travels, coordinates, steps,
 * alarms, coordinate alarms. Cities and attachments are copied after the transaction ends, and the
 * task finishes by closing and deleting the extracted database, so it must be reopened before
 * another run.
 */
package app.travel;

import zenvivik.IAlService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.alarm.AlarmRecord;
import app.attachment.AttachmentLoader;
import common.text.build.helpers.SqlStrings;
import app.travel.archive.ImportFile;
import app.travel.files.StorageProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.Traveler;

/**
 * Copies travels, their coordinates, steps, alarms, selected cities and attachments from the
 * extracted import database (db) into the database returned by TravelerUtils.getStepsDb(). Old row ids are
 * remapped to new ones table by table, so the import order matters.
 */
public class TravelDbImporter {
	/**
	 * Source of the archive stream; open() is called again for each extraction or entry listing,
	 * and each stream is handed to TravelerUtils.
	 */
	public StorageProvider storageProvider;
	/**
	 * Receives the task's callbacks, which AsyncTask runs on the UI thread; may be null, in which
	 * case nothing is reported.
	 */
	public StepEventListener listener;
	/**
	 * Entries of the archive. openImportDatabase fills it, the attachment stage replaces it with a
	 * fresh listing, and that stage then prunes it in place down to the files it extracted.
	 */
	public ArrayList<ImportFile> importFiles;
	/**
	 * The extracted import database that the static methods read through source.db; it is null or
	 * closed until openImportDatabase succeeds, and the task closes it again at the end.
	 */
	public SQLiteDatabase db;
	/**
	 * Gates the whole attachment stage of ImportTask.
	 */
	public boolean attachmentsEnabled;
	/**
	 * Names of databases already attached to db, so locations.db is attached only once per
	 * connection; reset to null when db is closed.
	 */
	public HashSet<String> attachedDatabases;

    /**
     * Normalises a comma separated id list by trimming, dropping empty parts and reprinting each
     * part as a long: " 3, 7,,12 " gives "3,7,12". Null stays null, which callers take as no
     * filter, and input made only of blanks and commas gives "". A part that is not a number makes
     * Long.parseLong throw NumberFormatException.
     */
    private static String idList(String ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(Long.parseLong(id));
        }
        return list.toString();
    }

    /** The new id of an old one, or 0 when the map does not hold it. */
    private static long remap(HashMap ids, long oldId) {
        // The long argument is autoboxed to Long, which matches the Long keys that the import
        // methods store, so the lookup finds them.
        Object newId = ids == null ? null : ids.get(oldId);
        return newId == null ? 0 : (Long) newId;
    }

    /**
     * Copies the travels rows whose _id is in selection, or every row when selection is null,
     * inserting name, start, tzS, end and tzE so that the steps database assigns new _id values.
     * Returns old id to new id, for example {4=17, 9=18}, or null when nothing matched. A failed
     * insert is recorded as -1, because SQLiteDatabase.insert returns -1 on error.
     */
    public static HashMap importTravels(TravelDbImporter source, String selection) {
        selection = idList(selection);
        Cursor cursor = source.db.rawQuery(
                SqlStrings.newQuery("SELECT * FROM travels")
                        .append(selection == null ? "" : SqlStrings.wrap(" WHERE _id IN (", selection, ")")).toString(), null);
        HashMap<Long, Long> importedTravelIds = null; int rowCount;
        if ((rowCount = cursor.getCount()) > 0) {
            SQLiteDatabase db = TravelerUtils.getStepsDb(); importedTravelIds = new HashMap<>(rowCount);
            String name; long start, end, id; String tzs, tze;
            if(cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex("_id")); name = cursor.getString(cursor.getColumnIndex("name"));
                    start = cursor.getLong(cursor.getColumnIndex("start")); tzs = cursor.getString(cursor.getColumnIndex("tzS"));
                    end = cursor.getLong(cursor.getColumnIndex("end")); tze = cursor.getString(cursor.getColumnIndex("tzE"));
                    ContentValues vals = new ContentValues();
                    vals.put("name", name); vals.put("start", start);
                    vals.put("tzS", tzs);  vals.put("end", end);
                    vals.put("tzE", tze);
                    importedTravelIds.put(Long.valueOf(id), db.insert("travels", null, vals));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } else cursor.close();
        return importedTravelIds;
    }

    /**
     * Copies the d4Coord rows used as d4Coord_out or d4Coord_in by any step of the given travels.
     * UNION removes duplicates, so a coordinate shared by two steps is copied once. When ids is
     * null no WHERE is appended and every coordinate is copied. The alarm column keeps the source
     * database's alarm id until updateCoordAlarms rewrites it. Returns old to new coordinate id,
     * or null when nothing matched.
     */
    public static HashMap importLocations(TravelDbImporter source, String ids) {
        ids = idList(ids);
        StringBuilder stepCoordsQuery = new StringBuilder();
        stepCoordsQuery.append("SELECT steps.d4Coord_out FROM steps WHERE steps.travel_id IN (");
        stepCoordsQuery.append(ids);
        stepCoordsQuery.append(") UNION SELECT ");
        stepCoordsQuery.append("steps");
        stepCoordsQuery.append(".");
        SqlStrings.appendParts(stepCoordsQuery, "d4Coord_in", " FROM ", "steps", " WHERE ");
        SqlStrings.appendParts(stepCoordsQuery, "steps", ".", "travel_id", " IN (");
        String coordIds = SqlStrings.finishWith(stepCoordsQuery, ids, ")");
        Cursor cursor = source.db.rawQuery(
                SqlStrings.newQuery("SELECT * FROM d4Coord")
                        .append(ids == null ? "" : SqlStrings.wrap(" WHERE d4Coord._id IN (", coordIds, ")")).toString(), null);
        HashMap<Long, Long> locationIdMap = null; int rowCount;
        if ((rowCount = cursor.getCount()) > 0) {
            SQLiteDatabase db = TravelerUtils.getStepsDb(); locationIdMap = new HashMap<>(rowCount);
            long id, dateTime, alarm; String country, place, district, terminal, TZ;
            double latitude, longitude;
            if(cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex("_id")); country = cursor.getString(cursor.getColumnIndex("Country"));
                    place = cursor.getString(cursor.getColumnIndex("Place")); district =  cursor.getString(cursor.getColumnIndex("Distr"));
                    terminal = cursor.getString(cursor.getColumnIndex("Terminal")); dateTime = cursor.getLong(cursor.getColumnIndex("DateTime"));
                    TZ = cursor.getString(cursor.getColumnIndex("TZ")); alarm = cursor.getLong(cursor.getColumnIndex("alarm"));
                    latitude = cursor.getDouble(cursor.getColumnIndex("latitude")); longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    ContentValues vals = new ContentValues();
                    vals.put("Country", country); vals.put("Place", place);
                    vals.put("Distr", district);  vals.put("Terminal", terminal);
                    vals.put("DateTime", dateTime); vals.put("TZ", TZ);
                    vals.put("alarm", alarm); vals.put("latitude", latitude);
                    vals.put("longitude", longitude);
                    locationIdMap.put(Long.valueOf(id), db.insert("d4Coord", null, vals));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } else cursor.close();
        return locationIdMap;
    }

    /**
     * Must run after importTravels and importLocations, because each step's travel and coordinate
     * references are rewritten through their maps before insert. An id missing from a map becomes
     * 0 in the new row.
     */
    public static HashMap importSteps(TravelDbImporter source, String selection, HashMap travelIds, HashMap locationIds) {
        selection = idList(selection);
        Cursor cursor = source.db.rawQuery(
                SqlStrings.newQuery("SELECT * FROM steps")
                        .append(selection == null ? "" : SqlStrings.wrap(" WHERE travel_id IN (", selection, ")")).toString(), null);
        HashMap<Long, Long> stepIds = null; int rowCount;
        if ((rowCount = cursor.getCount()) > 0) {
            SQLiteDatabase db = TravelerUtils.getStepsDb(); stepIds = new HashMap<>(rowCount);
            // One TravelSegment is reused for every row: readFrom refills it from the current
            // cursor row, and only the travel and coordinate references are rewritten before the
            // insert.
            TravelSegment segment = new TravelSegment();
            if(cursor.moveToFirst()) {
                do {
                    segment.readFrom(cursor); segment.coordOut = remap(locationIds, segment.coordOut);
                    segment.coordIn = remap(locationIds, segment.coordIn); segment.travelId = remap(travelIds, segment.travelId);
                    // segment.id is never remapped, so it still holds the old step id. That id
                    // becomes the key of the returned map, which importAlarms and the attachment
                    // stage look up.
                    Long oldStepId = segment.id; ContentValues vals = new ContentValues();
                    vals.put("travel_id", segment.travelId); vals.put("typ", segment.type);
                    vals.put("d4Coord_out", segment.coordOut); vals.put("d4Coord_in", segment.coordIn);
                    vals.put("move_id", segment.moveId); vals.put("company", segment.company);
                    vals.put("Tel", segment.phone); vals.put("Web", segment.website);
                    vals.put("Email", segment.email); vals.put("Ordr", segment.order);
                    vals.put("ticket", segment.ticket); vals.put("cabin", segment.cabin);
                    vals.put("ticket_place", segment.ticketPlace); vals.put("model", segment.model);
                    vals.put("note", segment.note);
                    stepIds.put(oldStepId, Long.valueOf(db.insert("steps", null, vals)));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } else cursor.close();
        return stepIds;
    }

    /**
     * Reads the alcl rows of the selected travels from the import database and rewrites their step
     * and travel references. Unlike the other stages it inserts nothing into the steps database
     * itself; upcoming alarms are stored through IAlService.saveAlarm. Returns old alarm id to new
     * alarm id, or null when no rows matched.
     */
    public static HashMap importAlarms(TravelDbImporter source, String selection, HashMap travelIds, HashMap stepIds) {
        selection = idList(selection);
        Cursor cursor = source.db.rawQuery(
                new StringBuilder().append("SELECT * FROM alcl")
                        .append(selection == null ? "" : SqlStrings.wrap(" WHERE alcl.travelID IN (", selection, ")")).toString(), null);
        // past alarms map their old ids to 0, upcoming ones are saved again under new ids
        HashMap<Long, Long> alarmIds = null; int rowCount;
        if ((rowCount = cursor.getCount()) > 0) {
            alarmIds = new HashMap<>(rowCount);
            // Reused for every row; readFromCursor refills it from the current row.
            AlarmRecord importedAlarm = new AlarmRecord();
            long oldId, newId;
            if(cursor.moveToFirst()) {
                do {
                    importedAlarm.readFromCursor(cursor); importedAlarm.stepId = remap(stepIds, importedAlarm.stepId);
                    importedAlarm.travelId = remap(travelIds, importedAlarm.travelId); newId = 0;
                    // Checked against the clock for each row. An alarm time one minute in the past
                    // keeps newId 0, so updateCoordAlarms later sets the coordinates that pointed
                    // at it to alarm 0.
                    if(importedAlarm.alarmTime < System.currentTimeMillis()) {
                        oldId = importedAlarm.rowId;
                    } else {
                        // The old rowId is kept as the map key and cleared on the record before it
                        // goes to saveAlarm, whose return value is taken as the new id.
                        oldId = importedAlarm.rowId; importedAlarm.rowId = 0;
                        newId = IAlService.saveAlarm(Traveler.appContext, importedAlarm);
                    }
                    alarmIds.put(Long.valueOf(oldId), Long.valueOf(newId));
                } while(cursor.moveToNext());
            }
            cursor.close();
        } else cursor.close();
        return alarmIds;
    }

    /**
     * Rewrites the alarm column of the newly inserted coordinates from old alarm ids to new ones.
     * Returns false and does nothing when alarmIdMap is null or empty.
     */
    public static boolean updateCoordAlarms(TravelDbImporter source, HashMap locationIds, HashMap alarmIdMap) {
        boolean isNotEmpty = false;
        if(alarmIdMap != null && !alarmIdMap.isEmpty()) {
            isNotEmpty = true;
            SQLiteDatabase db = TravelerUtils.getStepsDb();
            // values().toString() prints as "[17, 18]"; cutting off the brackets leaves "17, 18"
            // as the IN list of new coordinate ids, so only rows inserted by this import are
            // updated.
            String ids = locationIds.values().toString();
            ids = ids.substring(1, ids.length() - 1);
            // %1d and %2d are field widths, not argument positions: the first argument fills SET
            // and the second fills WHERE. Example: old alarm 5 mapped to 42 gives "SET alarm=-42
            // WHERE alarm= 5"; the padding space does not change the SQL. New ids are stored negated
            // so a later pair can't remap them again, and turned positive after the loop.
            String query = SqlStrings.wrap("UPDATE d4Coord SET alarm=-%1d WHERE alarm=%2d AND _id IN (", ids, ")");
            long tmp; StringBuilder strBuild = new StringBuilder();
            Iterator<Long> itrAlId = alarmIdMap.keySet().iterator();
            while(itrAlId.hasNext()) {
                tmp = itrAlId.next();
                // StringBuilder.delete clamps its end to the current length, so passing the
                // capacity empties the builder before each statement.
                strBuild.delete(0, strBuild.capacity());
                // A past alarm maps to 0 and yields "SET alarm=-0", which stores 0 for every new
                // coordinate that referenced it.
                db.execSQL(strBuild.append(String.format(query, alarmIdMap.get(tmp), tmp)).toString());
            }
            // Only negative values are flipped back. Old ids that had no pair in alarmIdMap keep
            // their value.
            db.execSQL(SqlStrings.wrap("UPDATE d4Coord SET alarm=-alarm WHERE alarm<0 AND _id IN (", ids, ")"));
        }
        return isNotEmpty;
    }

    /**
     * Returns the Traveler folder inside the app's external files directory, creating it with
     * mkdir, which makes only that last level. Throws IOException when the folder neither exists
     * nor can be created.
     */
    public File getImportDirectory() throws IOException {
        File directory = new File(Traveler.appContext.getExternalFilesDir(null),"Traveler");
        if( !directory.exists() && !directory.mkdir()) {
            throw new IOException("Can't create directory for import file");
        }
        return directory;
    }

	/**
	 * Returns true at once while db is open. Otherwise it extracts the one named database entry
	 * into getImportDirectory and opens the file recorded on the matching ImportFile read-write.
	 * It returns false when the archive can't be read, no entry of that name is listed, or SQLite
	 * can't open the file.
	 */
	public boolean openImportDatabase() {
		if(db == null || !db.isOpen()) {
            try {
                String[] fileNames = {"mp7x5j9q.hht"};
                File directory = getImportDirectory();
                String filePath;
                ArrayList<ImportFile> files = new ArrayList<>(1);
                for (int i = 0, im = 1; i < im; ++i) {
                    files.add(new ImportFile(filePath = fileNames[i], filePath, false, null, null, 0, 0));
                }
                // The ImportFile list tells extractZip which entries to unpack. It is then kept as
                // importFiles, and the file path is read from it below.
                TravelerUtils.extractZip(storageProvider.open(), directory.getPath(), files, null);
                importFiles = files;
            } catch (IOException exc) {
                Log.e("Traveler", "Can't open file of imports", exc);
                return false;
            }
            // search for imported database name
            String filePath = null;
            for(ImportFile file : importFiles) {
                if("mp7x5j9q.hht".equals(file.name)) {
                    filePath = file.path;
                }
            }
            if(filePath != null) {
                try {
                    db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
                    return true;
                } catch (SQLiteException sqlExc) {
                    sqlExc.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    public TravelDbImporter(StorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    /**
     * Runs the import off the UI thread. query[0] is the travel id list passed to every stage
     * (null imports all travels), and query[1] is the city id list. openImportDatabase must have
     * opened db first; with db closed the task returns false without touching anything.
     */
    public class ImportTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        public Boolean doInBackground(String[] query) {
            boolean success;
            if(db.isOpen()) {
                publishProgress(1);
                // Every stage up to updateCoordAlarms runs in one steps database transaction.
                // endTransaction in finally rolls it back unless setTransactionSuccessful was
                // reached.
                TravelerUtils.getStepsDb().beginTransaction();
                HashMap travelIds = null;
                HashMap stepIds = null;
                try {
                    travelIds = importTravels(TravelDbImporter.this, query[0]);
                    publishProgress(5);
                    HashMap locationIds = importLocations(TravelDbImporter.this, query[0]);
                    publishProgress(15);
                    stepIds = importSteps(TravelDbImporter.this, query[0], travelIds, locationIds);
                    publishProgress(25);
                    HashMap<Long, Long> alarmIds = importAlarms(TravelDbImporter.this, query[0], travelIds, stepIds);
                    publishProgress(33);
                    updateCoordAlarms(TravelDbImporter.this, locationIds, alarmIds);
                    publishProgress(45);
                    TravelerUtils.getStepsDb().setTransactionSuccessful(); success = true;
                } catch(SecurityException secExc) {
                    secExc.printStackTrace(); success = false;
                    // Rolled back: no attachment may point at these travels and steps.
                    travelIds = null; stepIds = null;
                } finally {
                    TravelerUtils.getStepsDb().endTransaction();
                }
                publishProgress(50);
                // copy the selected cities into the attached locations database
                String cityIds = idList(query[1]);
                if(success && cityIds != null) {
                    // Runs on the import database connection: rows come from its cities table and
                    // go into locations.db, attached under the alias cLoc.
                    String insertCities = SqlStrings.newQuery("INSERT INTO cLoc.cities SELECT NULL,NULL,asciiname,latitude,longitude,country,reftz,place,type FROM cities")
                            .append(cityIds.isEmpty() ? "" : SqlStrings.wrap(" WHERE _id IN (", cityIds, ")")).toString();
                    boolean attached;
                    if(attachedDatabases == null || !attachedDatabases.contains("locations.db")) {
                        if(!TravelerUtils.attachDatabase(db, "locations.db", "cLoc")) {
                            attached = false;
                        } else {
                            if(attachedDatabases == null) {
                                attachedDatabases = new HashSet<>();
                            }
                            attachedDatabases.add("locations.db");
                            attached = true;
                        }
                    } else {
                        attached = true;
                    }
                    if(attached) {
                        // This copy happens after the transaction has ended, so a later failure
                        // does not undo it.
                        db.execSQL(insertCities);
                    }
                }
                publishProgress(55);
                File importDirectory;
                ArrayList<AttachmentLoader.Attachment> attachments;
                Cursor cursor;
                // Needs both maps. They are null when no travel or no step matched, or when the
                // transaction was rolled back, and in those cases no attachment is copied.
                if(attachmentsEnabled && travelIds != null && stepIds != null) {
                    try {
                        // Re-lists the archive entries; if that fails, the list left by
                        // openImportDatabase is used instead.
                        importFiles = TravelerUtils.readZipEntries(storageProvider.open());
                    } catch (IOException ioException) {
                    }
                    // filesFromPack is the same list object as importFiles, so the removals below
                    // also shrink importFiles.
                    ArrayList<ImportFile> filesFromPack = importFiles;
                    String travelSelection = idList(query[0]);
                    cursor = db.rawQuery(SqlStrings.newQuery("SELECT * FROM attachments")
                            .append( travelSelection == null ? "" : SqlStrings.wrap(" WHERE travel_id IN (", travelSelection, ")") ).toString(), null);
                    // moveToFirst is false when there are no rows, so an empty result only closes
                    // the cursor.
                    if (cursor.getCount() >= 0 && cursor.moveToFirst()) {
                        AttachmentLoader loader = new AttachmentLoader();
                        loader.loadAttachments(cursor);
                        cursor.close();
                        if ((attachments = loader.attachments) != null) {
                            Iterator<AttachmentLoader.Attachment> attchItr = attachments.iterator();
                            AttachmentLoader.Attachment file; ImportFile impFile;
                            // mark the packed files referenced by attachments
                            while (attchItr.hasNext()) {
                                file = attchItr.next();
                                if ((impFile = TravelerUtils.findByName(filesFromPack, file.uri != null
                                        && file.uri.getLastPathSegment() != null ? file.uri.getLastPathSegment() : "")) == null) {
                                    attchItr.remove();
                                    Log.e("Traveler", "Can't find packed file: " + file.uri);
                                } else {
                                    impFile.mark = "u777ed";
                                }
                            }
                            // Entries that no attachment marked are removed, so extractZip unpacks
                            // only referenced files.
                            if (attachments.size() > 0) {
                                Iterator<ImportFile> fItr = filesFromPack.iterator();
                                while (fItr.hasNext()) {
                                    if (!"u777ed".equals(fItr.next().mark)) {
                                        fItr.remove();
                                    }
                                }
                                // extract needed files
                                try {
                                    importDirectory = TravelDbImporter.this.getImportDirectory();
                                } catch (IOException exc) {
                                    importDirectory = null;
                                    Log.e("Traveler", "Can't create directory for attachment files.");
                                }
                                if (importDirectory != null) {
                                    TravelerUtils.totalSize(filesFromPack);
                                    try {
                                        TravelerUtils.extractZip(storageProvider.open(), importDirectory.getPath(), filesFromPack, null);
                                    } catch (IOException ioExc) {
                                        Log.e("Traveler", "Can't unpacked file from package.", ioExc);
                                        importDirectory = null;
                                    }
                                    if (importDirectory != null) {
                                        fItr = filesFromPack.iterator();
                                        while (fItr.hasNext()) {
                                            impFile = fItr.next();
                                            // Entries that failed to unpack are logged and
                                            // removed, so their attachments find no file in the
                                            // next pass and are dropped.
                                            if (impFile.error != null) {
                                                Log.e("Traveler", SqlStrings.newQuery("Same problem ocured while unpacking file: ")
                                                        .append(impFile.path).toString(), impFile.error);
                                                fItr.remove();
                                            }
                                        }
                                        // match uri with real file path
                                        attchItr = attachments.iterator();
                                        while (attchItr.hasNext()) {
                                            file = attchItr.next();
                                            if ((impFile = TravelerUtils.findByName(filesFromPack, file.uri != null
                                                    && file.uri.getLastPathSegment() != null ? file.uri.getLastPathSegment() : ""))
                                                    == null) {
                                                Log.e("Traveler", SqlStrings.newQuery("Can't find unpacked file for uri ").append(file.uri).toString());
                                                attchItr.remove();
                                            } else {
                                                // The uri now points at the extracted file, and the
                                                // step and travel ids are rewritten through the
                                                // maps; an id missing from a map becomes 0.
                                                file.uri = Uri.fromFile(new File(impFile.path));
                                                file.stepId = remap(stepIds, file.stepId);
                                                file.travelId = remap(travelIds, file.travelId);
                                            }
                                        }
                                        // insert attachments into database
                                        if (attachments.size() > 0) {
                                            // Inserted into the steps database after the
                                            // transaction, one row per remaining attachment,
                                            // storing the uri's file path.
                                            SQLiteDatabase stepsDb = TravelerUtils.getStepsDb();
                                            for (AttachmentLoader.Attachment attachment : attachments) {
                                                String name = attachment.name;
                                                ContentValues content = new ContentValues();
                                                content.put("name", name);
                                                content.put("uri", attachment.uri.getPath());
                                                content.put("step_id", attachment.stepId);
                                                content.put("travel_id", attachment.travelId);
                                                stepsDb.insert("attachments", null, content);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else cursor.close();
                }
                publishProgress(95);
                publishProgress(97);
                // Closing and deleting the extracted file means the next openImportDatabase finds
                // db closed and unpacks a fresh copy.
                db.close(); new File(db.getPath()).delete();
                // The next connection has nothing attached yet.
                attachedDatabases = null;
                publishProgress(100);
                return success;
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(listener != null) {
                listener.onSelectionChanged(result);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(listener != null) {
                listener.onDismissed();
            }
        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            super.onProgressUpdate(progress);
            if(listener != null) {
                listener.onIndexChanged(progress[0]);
            }
        }
    }
}
