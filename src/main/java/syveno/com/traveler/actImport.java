/*
 * Screen that lets the user open a travel file, lists the travels it contains and imports the
 * chosen ones into the database. The file comes from the launching intent or from a document
 * picker. loadFile parses it on an io thread with RxJava and delivers the item list to onNext or
 * onError on the main thread, with this activity as the Observer. Checkbox callbacks from the list
 * keep selectedIds up to date against allIds, and the Import button hands the selection to
 * TravelDbImporter's ImportTask as a comma-separated id string. The importer reports back through
 * the StepEventListener methods; on success the screen broadcasts a change and closes.
 */
package syveno.com.traveler;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.core.net.UriKt;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.travel.ImportTravelsTask;
import app.travel.ItemList;
import app.travel.StepData;
import app.travel.StepEventListener;
import app.travel.TravelDbImporter;

import app.travel.files.StorageProvider;

import travellist.TravelListAdapter;
import travellist.TravelListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class actImport extends AppCompatActivity implements View.OnClickListener, StepEventListener, TravelListAdapter.Listener, Observer<ArrayList> {

    /**
     * Request code for the document picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 40716;

    public ProgressBar progressBar;

    /**
     * Path of the loaded file. Empty means nothing is loaded, and then the Import button's handler
     * does nothing.
     */
    public String  fileName = "";
    public Uri     fileUri;

    /**
     * Ids of every travel in the file and of the checked ones. onAllChecked copies the first set
     * into the second, and both sets are saved and restored across recreation.
     */
    public HashSet<Long> allIds;
    public HashSet<Long> selectedIds;

    /***
     * Builds the list items for the travels found in the import file.
     */
    public static ArrayList buildItemList (actImport parent, final ItemList travelItems, androidx.collection.ArrayMap<Long, String> detailById) {

        ArrayList arrayList;

        // Never returns null: a null or empty list gives an empty ArrayList. Each item shows
        // "start - end", and its detail comes from detailById by rowId, or "" when detailById is null.
        if (travelItems != null && travelItems.size()>0)
        {
            arrayList = new ArrayList (travelItems.size());
            for (StepData item : travelItems.toArray())
            {
                String str = Traveler.formatDateTime(item.start, item.startZone, 3, 1)
                        +  " - "
                        +  Traveler.formatDateTime(item.end,  item.endZone,   3, 1);

                // ArrayMap.get returns null for a rowId with no entry, so the detail can be null
                // as well as empty.
                String detail = (detailById != null) ? detailById.get(item.rowId) : "";

                arrayList.add (new TravelListAdapter.Item(item.rowId, item.name, str, detail));
            }
        } else
            arrayList = new ArrayList (0);

        return arrayList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_import);

        progressBar = findViewById(R.id.progressBar);

        // A file passed in by the launching intent is loaded at once; otherwise the picker opens
        // only on a fresh start, not on recreation.
        fileUri = getIntent().getData();
        if (fileUri != null)
           loadFile(fileUri);
        else if (savedInstanceState == null)
            pickFile();
    }

    public final void pickFile() {

        // With read permission held the picker opens now; otherwise the request with 9003 leads to
        // onRequestPermissionsResult, which opens the picker.
        int permitRes = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permitRes == PackageManager.PERMISSION_GRANTED)
        {
             Traveler.openFilePicker (null, this, REQUEST_CODE_OPEN_DOCUMENT);
        } else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9003);
        }
    }

    public final void setLoadingVisible (boolean isVisible) {

        // A view missing from the layout is ignored.
        View visObj = this.findViewById(R.id.pbWaitLoading);
        if (visObj != null) {
            visObj.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public final void loadFile (Uri fileUri)
    {
        try {
            // Falls back to the raw URI path when toFile throws IllegalArgumentException.
            fileName = UriKt.toFile(fileUri).getPath();
        } catch (IllegalArgumentException e) {
            fileName = fileUri.getPath();
        }

        TextView tvFileNm = this.findViewById(R.id.tvFileNm);
        // Everything below needs the file-name label; without it the file is not parsed.
        if (tvFileNm != null) {

            setLoadingVisible(true);
            tvFileNm.setText(fileUri.getLastPathSegment());
            // Import is enabled before parsing ends; the click handler still needs a selection or
            // the locations box.
            findViewById(R.id.btImport).setEnabled(true);

            ImportTravelsTask trvLst = new ImportTravelsTask (actImport.this, fileUri);

            // fromCallable runs ImportTravelsTask on an io thread and delivers the list or the
            // error on the main thread; onSubscribe keeps the Disposable so that onDestroy can
            // cancel delivery.
            Observable.fromCallable(trvLst)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(actImport.this);
        }
    }

    @Override
    public void onError(Throwable e) {
        setLoadingVisible(false);
        Log.e("Traveler", "actImport. " + e.getMessage());
        e.printStackTrace();
        Toast.makeText(this, getResources().getText(R.string.error_import_file), Toast.LENGTH_LONG).show();

        // Remove the list of a previously loaded file
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flListPlace);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        // Re-enables the picker button, which was disabled when the pick started, so another file
        // can be tried.
        View btPicker = findViewById(R.id.btFPicker);
        if (btPicker != null) {
            btPicker.setEnabled(true);
        }
    }

    @Override
    public void onNext(ArrayList list) {
        setLoadingVisible(false);

        // A new fragment replaces any earlier list. commit() runs later, so the adapter usually
        // does not exist yet: the list is stored in the fragment's items field, and the adapter is
        // updated only if it is already present.
        TravelListFragment listFragment = new TravelListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flListPlace, listFragment, null)
                .commit();

        listFragment.items = list;
        TravelListAdapter adapter = listFragment.adapter;
        if (adapter != null) {
            adapter.items = list;
            adapter.notifyDataSetChanged();
        }

        View btPicker = findViewById(R.id.btFPicker);
        if (btPicker != null) {
            btPicker.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {

        // The picker opens for 9003 whatever the grant result.
        if (requestCode == 9003) {
            Traveler.openFilePicker (null, this, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }

    /***
     * Loads the file chosen in the file picker.
     * @param requestCode - Request code
     * @param resultCode - Request Result code
     * @param data - result of the operation performed (parameter File Uri)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_OPEN_DOCUMENT && resultCode == RESULT_OK)
        {
            Uri uri;

            // Multiple selection arrives as ClipData and the loop keeps only the last URI, so
            // picking three files loads the third.
            if (data.getClipData() != null)
            {
                // Use the last of the selected files.
                uri = null;
                ClipData uris = data.getClipData();
                if (uris != null) {
                    for (int i = 0; i < uris.getItemCount(); i++) {
                        uri = uris.getItemAt(i).getUri();
                    }
                }
            } else
                uri = data.getData();

            this.fileUri = uri;

            if (this.fileUri != null)
                loadFile(fileUri);
        } else {
            // On a cancel or another request code, the picker button, which was disabled on click,
            // is enabled again.
            findViewById(R.id.btFPicker).setEnabled(true);
        }
        // super runs last, after this activity has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onIndexChanged(Integer value) {
        progressBar.setProgress(value);
    }

    /***
     * Adds the item to the selection or removes it.
     * @param rowId Unique item number.
     * @param isChecked Checkbox checked indicator.
     */
    @Override
    public void onItemChecked (long rowId, boolean isChecked)
    {
        // Changes made before selectedIds exists are dropped; the set ignores duplicate adds and
        // removals of absent ids.
        if (selectedIds != null)
        {
            Long iRowId = rowId;
            if (isChecked)
                selectedIds.add(iRowId);
            else
                selectedIds.remove(iRowId);
        }
    }
    /***
     * Set checkbox on all items in the list.
     * @param isAll - Select/unselect - mark indicator on all the list items.
     */
    @Override
    public void onAllChecked (boolean isAll) {
        // Select-all copies every id from allIds into the selection; unselect empties the
        // selection.
        if (isAll)
            selectedIds.addAll(allIds);
        else
            selectedIds.clear();
    }

    @Override
    public boolean isItemChecked (long a) {
        return selectedIds.contains(a);
    }

    /**
     * Completion needs no action, because onNext has already shown the list.
     */
    @Override
    public void onComplete() {
    }

    @Override
    public void onSubscribe(Disposable pb) {
        loading = pb;
    }

    // The file being parsed; it must not reach the views of a destroyed screen.
    public Disposable loading;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing a subscription that has already finished does nothing; loading stays null if
        // no file was ever loaded.
        if (loading != null) loading.dispose();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

          case R.id.btFPicker: {// Pick another file
                // The button stays disabled until the picker returns, so repeated taps don't stack
                // pickers; onActivityResult or a load result enables it again.
                view.setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);
                pickFile(); // Forced open when pressing the button
                break;
           }
           case R.id.btImport: {
                TravelDbImporter importer;

                CheckBox cbLocations = findViewById(R.id.cbLocations);

                boolean isReadyData = false;
                // Without a loaded file there is nothing to import.
                if (fileName.isEmpty())
                    break;

                // Import needs checked travels or the locations box; with neither, the click does
                // nothing.
                if (selectedIds != null && !selectedIds.isEmpty())
                    isReadyData = true;
                else if (cbLocations != null && cbLocations.isChecked())
                    isReadyData = true;

                if (isReadyData) {
                    CheckBox cbAttachments = findViewById(R.id.cbAttachments);

                    if (fileUri != null)
                        try {
                            // StorageProvider reads the file through the content resolver. An
                            // IOException here ends with the same unavailable-file toast as a
                            // database that fails to open.
                            importer = new TravelDbImporter(new StorageProvider(getContentResolver(), fileUri));
                        } catch (IOException e) {
                            importer = null;
                        }
                    else
                        importer = null;

                    if (importer != null && importer.openImportDatabase()) {
                        importer.listener = this;

                        CheckBox cbLoc = findViewById(R.id.cbLocations);
                        boolean isLoc = cbLoc.isChecked();
                        importer.attachmentsEnabled = cbAttachments.isChecked();
                        // HashSet.toString gives "[3, 7]", which is trimmed to "3, 7"; an empty
                        // set becomes "" and a null set gives null.
                        String trvList = selectedIds != null ? selectedIds.toString().subSequence(1, selectedIds.toString().length() - 1).toString() : null;

                        // The second argument is "" to import locations and null to skip them.
                        // ImportTask is an inner class of the importer, so it is created with
                        // importer.new.
                        importer.new ImportTask().execute(trvList, isLoc ? "" : null);
                    } else
                        Toast.makeText(this, R.string.imp_filename_na, Toast.LENGTH_LONG).show();
                }
                break;
           }
        }
    }

    @Override
    public void onSelectionChanged(Boolean done) {

        String msgAlert = null;
        // On success, widgets are told through a broadcast limited to this package with Flag 999,
        // and the screen closes after the toast; on failure it stays open for another try.
        if (done) {
            msgAlert = getResources().getString(R.string.import_complit);

            // Notify widgets about the imported data
            Intent intent = new Intent ("com.syveno.traveler.change").putExtra("Flag", 999).setPackage(getPackageName());
            sendBroadcast(intent);
        }
        else
            msgAlert = getResources().getString(R.string.import_fail);

        Toast.makeText(this, msgAlert, Toast.LENGTH_LONG).show();

        if (done)
            this.finish();
    }


    @Override
    public void onDismissed() {
        // At the start of the import the bar is reset and shown.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
            fileUri  = savedInstanceState.getParcelable("Uri_Import");
        }
        // The restored label shows the full saved path, while loadFile shows only the URI's last
        // segment.
        if (fileName != null && !fileName.isEmpty())
        {
            ((TextView)findViewById(R.id.tvFileNm)).setText(fileName);
            findViewById(R.id.btImport).setEnabled(true);
        }

        allIds = Traveler.toLongSet((savedInstanceState.getLongArray("allTrvIdInImportFile")));
        selectedIds   = Traveler.toLongSet((savedInstanceState.getLongArray("checkedTrv")));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);

        outState.putLongArray("allTrvIdInImportFile", Traveler.setToLongArray(allIds));
        outState.putLongArray("checkedTrv",   Traveler.setToLongArray(selectedIds));

        // Saving the URI lets Import work after recreation without picking the file again.
        outState.putParcelable("Uri_Import", fileUri);
    }
}
