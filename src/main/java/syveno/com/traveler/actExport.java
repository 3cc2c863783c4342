/*
 * Screen that exports travels to a document the user picks, filtered either by a start date or by
 * travels chosen in a multi-select list, optionally with all locations and attachments. Picking
 * the target file is also the export command: the file-picker button asks for write permission and
 * opens a create-document picker, and onActivityResult stores the URI and calls startExport, which
 * hands the work to TravelExporter. TravelExporter reports back through this activity as its
 * StepEventListener, which drives the progress bar from the start of the export to the final
 * toast. The date fields, travelIds, the shown path and the picker button's enabled state are kept
 * across recreation through the saved instance bundle.
 */
package syveno.com.traveler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.core.net.UriKt;

import app.travel.ExportChoiceListener;
import app.travel.ExportClickListener;
import app.travel.ExportConfirmListener;
import app.travel.StepData;
import app.travel.StepEventListener;
import app.travel.TravelExporter;

import app.ui.PhoneEditDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class actExport extends AppCompatActivity
        implements View.OnClickListener, StepEventListener,
        CompoundButton.OnCheckedChangeListener, PhoneEditDialog.Listener {

    /**
     * Request code whose grant result starts the export directly; the file-picker button requests
     * its permission with 9003 instead.
     */
    private static final int WRITE_STORAGE_PERMISSION_CODE = 9001;
    /**
     * Request code that links the create-document result back to onActivityResult, where the
     * picked URI is accepted.
     */
    private static final int REQUEST_CODE_CREATE_DOCUMENT  = 40719;

    /**
     * Date filter set in PhoneEditDialog. Year 0 means no date filter. Month is zero-based, as
     * DatePicker delivers it and as GregorianCalendar expects it.
     */
    public int day;
    public int month;
    public int year;
    public ProgressBar progressBar;
    /**
     * Shown target path. It is refreshed from tvPath on save and on stop, so the label, not this
     * field, decides what survives recreation.
     */
    public String path;
    public long[] travelIds; // Array of only travels
    /**
     * Row ids that run parallel to the dialog rows: index i in travelIdList, in travelChecked and
     * in the dialog's items refers to the same travel.
     */
    public long[] travelIdList;

    /**
     * Document the export writes to; it is set only from a successful picker result.
     */
    public Uri fileUri;
    public boolean[] travelChecked;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.act_export_v2);

        CheckBox chbLocation = findViewById(R.id.chbULockation);
        // Only a fresh start gets the default path; on recreation, onRestoreInstanceState puts the
        // saved one back.
        if (savedInstanceState == null)
            setPath(Environment.getExternalStorageDirectory().toString() + File.separatorChar + defaultFileName());

        // The all-locations box can on its own make export possible, so toggling it re-evaluates
        // the picker button.
        chbLocation.setOnCheckedChangeListener(this);

        progressBar = findViewById(R.id.pbPercentage);
        // This call is needed on recreation too, where setPath, which also refreshes the button,
        // was skipped.
        updateExportButton();
    }

    /***
     * Event handler for the date filter, travel list and file picker buttons.
     * @param v - clicked button
     */
    public
    @Override void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btCallDfDp)
        {   // Set Date-filter
            PhoneEditDialog dialog = new PhoneEditDialog();
            dialog.listener = this;
            dialog.show(getSupportFragmentManager(), "datePicker");
        }
        else if (id == R.id.ibFilePicker)
        {   // Show choice file dialog

            // Permission is requested with 9003, whose result opens the document picker whether or
            // not it was granted; when permission is already held, the picker opens at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9003);
            else
                launchCreateDocument(defaultFileName());
        }
        else if (id == R.id.btGetTravelList)
        {
            // Travel list popup with multi-selection
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.ad_export_title);

            // Add the choice of travels
            StepData[] allTravels = TravelerUtils.getTravels(0);
            // With no travels there is nothing to choose, so the dialog is not built.
            if (allTravels == null) {
                Toast.makeText(this, R.string.wdg_NoTrv, Toast.LENGTH_SHORT).show();
                return;
            }

            // Both arrays are allocated on the first opening and reused later, indexed in step
            // with travelList.
            // A changed number of travels allocates them again.
            if (travelIdList != null && travelIdList.length != allTravels.length) {
                travelIdList = null;
                travelChecked = null;
            }
            if (travelIdList == null)
                travelIdList = new long[allTravels.length];

            if (travelChecked == null)
                travelChecked = new boolean[allTravels.length];
            // Each opening starts with nothing checked, even when the arrays are reused.
            Arrays.fill(travelChecked, false);

            CharSequence[] travelList = new CharSequence[allTravels.length];

            for (int i = 0; i < allTravels.length; i++) {

                travelList[i] = allTravels[i].name;
                travelIdList[i] = allTravels[i].rowId;
            }

            // The dialog writes each toggle back into travelChecked; ExportChoiceListener is given
            // this activity.
            alertDialog.setMultiChoiceItems (travelList, travelChecked, new ExportChoiceListener(this));

            // Add the buttons
            alertDialog.setNegativeButton(android.R.string.cancel, new ExportClickListener(this));
            alertDialog.setPositiveButton(android.R.string.ok,  new ExportConfirmListener(this));

            dialog = alertDialog.create();
            dialog.show();
        }
    }

    /***
     * Called by PhoneEditDialog when completing data input.
     * Saves the input data and enables export button.
     * @param view - current DataPicker view
     * @param year - input date
     * @param month - input month
     * @param day - input day
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        this.year  = year;
        this.month = month;
        this.day   = day;

        // The date is rebuilt only so it can be shown in the locale's short format on the date
        // button.
        GregorianCalendar gc = new GregorianCalendar (year, month, day);

        java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

        Button btPickDate = findViewById(R.id.btCallDfDp);
        btPickDate.setText(df.format(gc.getTime()));
        btPickDate = this.findViewById(R.id.btGetTravelList);
        // A date filter replaces any travel-list selection: the list button's label is reset and
        // travelIds is dropped, so startExport uses the date.
        btPickDate.setText("- - -");
        travelIds = null;
        // Year is now set, so this enables the picker button whenever it exists.
        updateExportButton();
    }

    /**
     * Builds the suggested name from today's day of month, the short month name with dots removed,
     * and the year minus 2000, none zero-padded. For example, day 7, month name "Jan." and year
     * 2009 give MyTravels_7Jan9.trv. The month text follows the default locale.
     */
    public static String defaultFileName()
    {
        GregorianCalendar gc = new GregorianCalendar();

        return new StringBuilder("MyTravels_")
                .append(gc.get(Calendar.DAY_OF_MONTH))
                .append(gc.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).replace(".", ""))
                .append(gc.get(Calendar.YEAR)-2000).append(".").append("trv").toString();
    }

    /***
     * Exports the selected travels to the chosen file.
     */
    public final void startExport()
    {
        // Checked passes null, which stands for all locations; unchecked passes an empty location
        // array, which selects none.
        boolean isAllLocs = ((CheckBox)findViewById(R.id.chbULockation)).isChecked();

        long[] locList = null;
        if (!isAllLocs)
            locList = new long[0];  // - means no locations

        boolean isAttach = ((CheckBox)findViewById(R.id.chbIncAttachments)).isChecked();

        // The exporter writes to fileUri through the content resolver and reports progress and
        // completion back through this activity.
        TravelExporter trvExport = new TravelExporter(fileUri, getContentResolver());
        trvExport.listener = this;
        // A set date takes precedence over any travel selection: the travels from that day on are
        // looked up by the day's millisecond time.
        if (year != 0)
        {
            long[] trvIds = TravelerUtils.findCurrentOrLaterTravelIds(new GregorianCalendar(year, month, day).getTimeInMillis());
            trvExport.exportTravels (trvIds, locList, isAttach);
        }
        else
            trvExport.exportTravels (travelIds, locList, isAttach);
    }

    /**
     * Export-finished callback: done picks the success or failure message, and the progress bar is
     * hidden in both cases.
     */
    @Override
    public void onSelectionChanged(Boolean done)
    {
        Toast.makeText(this, done ? getResources().getString(R.string.export_complit) : getResources().getString(R.string.export_fail),
                Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.INVISIBLE);
    }

    /***
     * Shows the reset progress bar when the export starts.
     */
    @Override
    public void onDismissed()
    {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /***
     * Event handler for Request Permission response.
     * @param requestCode - WRITE_STORAGE_PERMISSION_CODE when requested permission
     * @param permissions - valueless
     * @param grantResults - requested permission result
     */
    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults)
    {
        // A grant for WRITE_STORAGE_PERMISSION_CODE starts the export and a refusal does nothing;
        // for 9003, raised by the file-picker button, the document picker opens regardless of the
        // result.
        if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startExport();
        } else if (requestCode == 9003)
            launchCreateDocument(defaultFileName());
    }

    /***
     * Launch an Activity for the Create Document.
     * @param suggestedName -  initial file name for saving
     */
    public final void launchCreateDocument(String suggestedName)
    {
        TextView tvPath = this.findViewById(R.id.tvPath);

        tvPath.getText().toString();
        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createIntent.addCategory(Intent.CATEGORY_OPENABLE)
                  .setType("*/*")
                  .putExtra(Intent.EXTRA_TITLE, suggestedName);

        // The result of the selected file can be obtained in the onActivityResult() method.
        startActivityForResult(createIntent, REQUEST_CODE_CREATE_DOCUMENT);
    }

    /***
     * Enables export button, if Year is set on DatePicker, travelId list isn't empty or all locations are checked.
     */
    public final boolean updateExportButton()
    {
        View v = findViewById(R.id.ibFilePicker);
        CheckBox chbLocation = findViewById(R.id.chbULockation);
        boolean fEnabled = false;
        // Without the picker button nothing changes and false is returned.
        if (v != null)
        {
            // With no date, export is allowed only when travels are selected or all locations are
            // checked; for example, an empty travelIds array with the box unchecked keeps the
            // button disabled.
            if (year <= 0)
            {
                if ((travelIds != null && travelIds.length > 0) || chbLocation.isChecked())
                    fEnabled = true;
            }
            else
                fEnabled = true;
            v.setEnabled(fEnabled);
        }
        return fEnabled;
    }

    /**
     * Sets the passed path to the label textView.
     * @param newPath - Absolute full path of the file
     */
    public final void setPath(String newPath)
    {
        // Null or empty paths keep the old path, but the button state is still refreshed.
        if (newPath != null && ! newPath.isEmpty())
        {
            path = newPath;

            TextView tvPath = findViewById(R.id.tvPath);
            if (tvPath != null)
                tvPath.setText(path);
        }
        updateExportButton();
    }

    @Override
    public void onIndexChanged(Integer index)
    {
        // Progress steps from the exporter go straight to the bar.
        progressBar.setProgress(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that carries a URI starts anything; a cancel leaves fileUri and
        // the path unchanged.
        if (resultCode == RESULT_OK) {
            Uri uriFileCreateDoc;
            if ((uriFileCreateDoc = data.getData()) != null) {
                fileUri = uriFileCreateDoc;

                String p_path;
                switch (requestCode) {
                    case 40717: // Path chosen with the file picker
                        // This case converts a file: URI to a filesystem path; toFile throws
                        // IllegalArgumentException for any other scheme.
                        p_path = UriKt.toFile(uriFileCreateDoc).getPath();
                        setPath(p_path); // -> updateExportButton()
                        break;
                    case REQUEST_CODE_CREATE_DOCUMENT: // Export - used CreateFile
                        // Created documents are shown by the URI's raw path, not by a filesystem
                        // path.
                        p_path = uriFileCreateDoc.getPath();
                        setPath(p_path); // -> updateExportButton()
                        break;
                }
                // Picking the document is itself the export command, so the export starts right
                // after the path is shown.
                if (this.fileUri != null)
                    startExport();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The only box wired to this listener is the all-locations one, and it affects only
        // whether export is allowed.
        updateExportButton();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // These keys must match onSaveInstanceState. A missing key yields 0 or null, so year 0
        // keeps the date filter off.
        year  = savedInstanceState.getInt ("Year");
        month = savedInstanceState.getInt ("Month");
        day   = savedInstanceState.getInt ("Day");

        path = savedInstanceState.getString("path4Export");
        TextView tvPath = findViewById(R.id.tvPath);
        if (tvPath != null)
            tvPath.setText(path);

        travelIds = (savedInstanceState.getLongArray("travelId4Export"));
        boolean isExportEnable = savedInstanceState.getBoolean("btExportEnable");

        // The saved enabled flag is applied directly rather than recomputed, and the button labels
        // are rebuilt: the date if one was set, otherwise the selection count, so three ids show
        // "Qty: 3".
        if (isExportEnable)
        {
            findViewById(R.id.ibFilePicker).setEnabled(true);

            if (year != 0)
            {
                GregorianCalendar gc = new GregorianCalendar(year, month, day);
                java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
                Button btPickDate = findViewById(R.id.btCallDfDp);
                btPickDate.setText(df.format(gc.getTime()));
            }
            else if (travelIds != null && travelIds.length > 0)
            {
                Button btPickDate = findViewById(R.id.btGetTravelList);
                btPickDate.setText(new StringBuilder("Qty: ").append(Integer.toString(travelIds.length)).toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt ("Year",  year);
        outState.putInt ("Month",  month);
        outState.putInt ("Day",  day);
        // The path is taken from the label, which is the text shown at save time.
        path = ((TextView)findViewById(R.id.tvPath)).getText().toString();
        outState.putString("path4Export", path);
        outState.putLongArray("travelId4Export", travelIds);
        outState.putBoolean("btExportEnable", findViewById(R.id.ibFilePicker).isEnabled());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the field in step with the label while the screen is stopped.
        path = ((TextView)findViewById(R.id.tvPath)).getText().toString();
    }
}
