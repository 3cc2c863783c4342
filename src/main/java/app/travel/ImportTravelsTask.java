/*
 * Reads every travel from a chosen external database file and builds the import list for
 * actImport. Each external travel whose lowercased name is contained in a local travel's name gets
 * a warning naming that local travel and starts deselected. As a Callable it runs on whatever
 * thread the caller picks, and it returns what buildItemList builds.
 */
package app.travel;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import syveno.com.traveler.TravelerUtils;

import app.travel.files.StorageProvider;
import syveno.com.traveler.R;
import syveno.com.traveler.actImport;

public class ImportTravelsTask implements Callable<ArrayList> {

    public final actImport importActivity;
    public final Uri fileUri;

    public ImportTravelsTask(actImport importActivity, Uri fileUri) {
        this.importActivity = importActivity;
        this.fileUri = fileUri;
    }

    @Override
    public ArrayList call() throws Exception {

        TravelDbImporter extDb = new TravelDbImporter(new StorageProvider(importActivity.getContentResolver(), fileUri));
        extDb.openImportDatabase();

        // The external cursor and database are closed once all rows are copied into StepData
        // items, before the local travels are read.
        Cursor cur = extDb.db.rawQuery("SELECT * FROM travels", null);
        ItemList extTravels = new ItemList(cur.getCount());

        if (cur.moveToFirst()) {
            do {
                StepData item = new StepData();
                item.loadFromCursor(cur);
                extTravels.items.add(item);
            } while (cur.moveToNext());
        }
        cur.close();
        extDb.db.close();

        ArrayList itemList;

        if (extTravels.size() > 0) {
            // allIds and selectedIds are two separate sets of the same ids, so later removals from
            // selectedIds leave allIds whole.
            importActivity.allIds = new HashSet(extTravels.collectIds());

            //Get your travels
            StepData[] traveler = TravelerUtils.getTravels(-1L);
            importActivity.selectedIds = new HashSet(extTravels.collectIds());

            if (traveler != null) {
                //Now compare and match names by simillarity, id
                ArrayList<StepData> localTravels = new ArrayList<>(traveler.length < 0 ? 0 : traveler.length);
                Collections.addAll(localTravels, traveler);

                androidx.collection.ArrayMap<Long, Long> match = new androidx.collection.ArrayMap<Long, Long>();

                for (StepData l : localTravels.toArray(new StepData[localTravels.size()])) {
                    for (StepData e : extTravels.toArray()) {
                        String lcTrName = l.name.toLowerCase();
                        String extTrName = e.name.toLowerCase();

                        // Substring and case-insensitive: a local "Summer in Rome" matches an
                        // external "rome". When several local travels contain the same external
                        // name, the last one checked keeps the map entry.
                        if (lcTrName.contains(extTrName)) {
                            match.put(e.rowId, l.rowId);
                        }
                    }
                }

                androidx.collection.ArrayMap<Long, String> warnings = new androidx.collection.ArrayMap<Long, String>();
                for (StepData e : extTravels.toArray()) {
                    if (match.get(e.rowId) != null) {
                        StringBuilder sb = new StringBuilder();

                        sb.append(importActivity.getString(R.string.imp_warning_similar)).append(" ");
                        final long id = match.get(e.rowId);
                        String locTrName = null;
                        for (StepData l : localTravels) {
                            if (l.rowId == id) {
                                locTrName = l.name;
                                break;
                            }
                        }

                        // The warning is the imp_warning_similar text, a space, then the name of
                        // the local travel found by its row id.
                        sb.append(locTrName);
                        warnings.put(e.rowId, sb.toString());
                    }
                }
                //Get your traveler list
                itemList = importActivity.buildItemList(importActivity, extTravels, warnings);
                //Remove similar names from further processing
                importActivity.selectedIds.removeAll(match.keySet());
            } else {
                itemList = importActivity.buildItemList(importActivity, extTravels, null);
            }
        } else {
            // An empty external travels table gives empty id sets and a list built from null
            // input.
            importActivity.allIds = new HashSet(0);
            importActivity.selectedIds = new HashSet(0);
            itemList = importActivity.buildItemList(importActivity, null, null);
        }

        return itemList;
    }
}
