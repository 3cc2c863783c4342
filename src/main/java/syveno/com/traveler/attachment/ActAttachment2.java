/*
 * Lists the attachments of one travel step and lets the user add files through a picker, add
 * photos from the camera, rename a row, and mark rows as deleted. State lives in the injected
 * AttachmentManager: store holds the step's attachment records, and items holds the rows that the
 * SimpleAdapter shows. Deletions set a record's type to -1 and drop its row, and every onStop
 * saves the manager on a new thread. The result is set to OK when something was added or changed.
 * To add a file or photo, ensurePermissions either runs the action at once or asks for permission,
 * and onRequestPermissionsResult then runs it with the same code.
 */
package syveno.com.traveler.attachment;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.di.ComponentRegistry;
import app.attachment.AttachmentComponentImpl;
import app.attachment.AttachmentLongClickListener;
import app.attachment.AttachmentManager;
import app.attachment.AttachmentSaveTask;
import app.attachment.AttachmentView;
import app.attachment.Attachments;
import app.attachment.CancelDialogListener;
import app.attachment.ReadPermissionClickListener;
import app.attachment.RenameAttachmentListener;
import app.attachment.WritePermissionClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class ActAttachment2 extends AppCompatActivity implements AttachmentView {

    public static final int DEFAULT_FLAG = 0;

    //This items are used to make List for ListView row
    public List<? extends Map<String, Object>> items;
    /**
     * Binds the same list object as attachmentManager.items, so changes made in place show up
     * after notifyDataSetChanged.
     */
    public SimpleAdapter adapter;
    // Set by the component injector in onCreate
    public AttachmentManager attachmentManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 4789 is the file picker request. A single pick arrives in getData and a multiple pick in
        // the ClipData items, one Uri each.
        if (requestCode == 4789 && resultCode == RESULT_OK) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (intent.getData() != null)
                uris.add(intent.getData());//Single file was added
            else if (intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
            // Only setResult depends on the count; addUris runs even when the list is empty.
            if(uris.size() > 0)
            setResult(RESULT_OK);//Mark as attachment added
            attachmentManager.addUris(uris);
        }
        // 7579 is the camera request from launchCamera, which creates photoUri before starting the
        // camera. On success that Uri is added; otherwise the file created for it is deleted and
        // the Uri cleared.
        if (requestCode == 7579) {
            if (resultCode == RESULT_OK) {
                if (attachmentManager.photoUri != null) {
                    ArrayList<Uri> uris = new ArrayList<>(1);
                    uris.add(attachmentManager.photoUri);
                    attachmentManager.addUris(uris);
                }
                setResult(RESULT_OK, null);
            } else {
                //Remove empty file
                if (attachmentManager.photoUri != null) {
                    File file = new File(attachmentManager.photoUri.getPath());
                    file.delete();
                    attachmentManager.photoUri = null;
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_attachnent_manager);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle bundle = getIntent().getExtras();

        ComponentRegistry.getInstance();
        ComponentRegistry registry = ComponentRegistry.getInstance();
        // The component is built once and reused by later instances; injection fills
        // attachmentManager, which everything below uses.
        if (registry.attachmentComponent == null) {
            AttachmentComponentImpl.Builder builder = new AttachmentComponentImpl.Builder();
            registry.attachmentComponent = new AttachmentComponentImpl(builder);
        }
        ((AttachmentComponentImpl) registry.attachmentComponent).actProvider.injectMembers(this);

        // Keys map to row views by position: name to tvName, icon to ivIcon, uri to tvUri.
        String[] keys = {"name", "icon", "uri"};
        int[] ids = {R.id.tvName, R.id.ivIcon, R.id.tvUri};
        // Requires intent extras; missing ids read as 0.
        long travelId = bundle.getLong("TravelID");
        long stepId = bundle.getLong("StepID");
        // loadForStep may return null, which is checked below before iterating.
        attachmentManager.store = Attachments.loadForStep(travelId, stepId);
        // A fresh row list on every onCreate, filled by addAttachmentRow.
        attachmentManager.items = new ArrayList<>();
        Attachments attachments = attachmentManager.store;
        if (attachments != null && attachments.attachments != null) {
            for (Attachments.Attachment attachment : attachments.attachments) {
                // Entries marked as deleted are not listed
                if (attachment.type != -1)
                    attachmentManager.addAttachmentRow(attachment);
            }
        }
        items = attachmentManager.items;
        adapter = new SimpleAdapter(this, items, R.layout.item_attachment_manager, keys, ids);

        ListView listView = findViewById(R.id.lvAttachments);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(AttachmentLongClickListener.instance);
        FloatingActionButton fabPhoto = findViewById(R.id.addPhoto);
        fabPhoto.setOnClickListener(new WritePermissionClickListener(this));
        FloatingActionButton fabDoc = findViewById(R.id.addDoc);
        fabDoc.setOnClickListener(new ReadPermissionClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //This flag is used only to set activity result
        int id = item.getItemId();
        boolean changed = false;

        switch (id) {
            case R.id.miAddFile:
                // Uses the same request code 4789 as runPermittedAction(9001), so results reach
                // the first branch of onActivityResult.
                Traveler.openFilePicker(null, this, 4789);
                break;

            case R.id.miAddCamera:
                final PackageManager pm = getPackageManager();
                // Without a camera feature the item does nothing.
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    launchCamera();
                }
                break;

            case R.id.miRename:

                int[] positions = getCheckedPositions();
                if (positions.length == 0) {
                    Toast.makeText(this, R.string.nnf_select_something_first, Toast.LENGTH_LONG).show();
                    break;
                }
                // Sorting picks the lowest checked row, and only that row is renamed; with rows 5
                // and 2 checked, row 2 is renamed.
                Arrays.sort(positions);
                String name = ((Map) adapter.getItem(positions[0])).get("name").toString();
                int pos = positions[0];
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialog = inflater.inflate(R.layout.dialog_rename_travel, null);
                EditText et = dialog.findViewById(R.id.etNewTravelName);
                et.setText(name);
                TextView textView = dialog.findViewById(R.id.tvPrompt);
                textView.setText(R.string.attach_rename);
                builder.setView(dialog)
                        .setPositiveButton(android.R.string.ok, new RenameAttachmentListener(this, dialog, pos))
                        .setNegativeButton(android.R.string.cancel, CancelDialogListener.instance);
                builder.show();
                // The result is set as soon as the dialog is shown, even if the user then cancels.
                changed = true;
                break;
            case R.id.miDelete:
                positions = getCheckedPositions();
                if (positions.length > 0) {
                    Arrays.sort(positions);
                    // Walk from the end so that removing rows keeps earlier positions valid
                    for (int i = positions.length - 1; i >= 0; i--) {
                        // The row's "id" must hold a Long matching a stored attachment. Example:
                        // with rows 1 and 3 checked, row 3 is removed first, so index 1 still
                        // points at the same row.
                        long attachmentId = (Long) attachmentManager.items.get(positions[i]).get("id");
                        boolean found = false;
                        for (Attachments.Attachment attachment : attachmentManager.store.attachments) {
                            if (attachment.id == attachmentId) {
                                // -1 is the deleted marker that onCreate skips; the record stays
                                // in store so the save task can persist the deletion.
                                attachment.type = -1;
                                found = true;
                                break;
                            }
                        }
                        // A row is removed only if its record was found and marked.
                        if (found)
                            attachmentManager.items.remove(positions[i]);
                    }
                    // Refreshing clears the checked positions, which would be stale after rows are
                    // removed.
                    attachmentManager.activity.refreshList();
                    changed = true;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (changed)
            setResult(RESULT_OK, null);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_attachments_manager, menu);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving happens on every stop, on a separate thread so the UI thread is not blocked.
        new Thread(new AttachmentSaveTask(attachmentManager)).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs only when some app handles image capture. If creating the photo Uri throws, the error
     * is printed and nothing starts. The camera app gets write access to the output Uri.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;
            try {
                photoUri = attachmentManager.createPhotoUri();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 7579);
            }
        }
    }

    // 9001 opens the file picker, 9002 the camera
    public final void runPermittedAction(int type) {
        switch (type) {
            case 9001:
                Traveler.openFilePicker(null, this, 4789);
                break;
            case 9002:
                launchCamera();
                break;
        }
    }

    public final int[] getCheckedPositions() {
        // The list must use a multiple choice mode; with no choice mode, getCheckedItemPositions
        // returns null.
        ListView lvAttachments = findViewById(R.id.lvAttachments);

        SparseBooleanArray checked = lvAttachments.getCheckedItemPositions();
        int[] checkedPositions = new int[lvAttachments.getCheckedItemCount()];
        int j = 0;
        // The sparse array can keep entries for rows that were unchecked with value false, so only
        // true entries are copied; the array is sized by the checked count.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                checkedPositions[j] = checked.keyAt(i);
                j++;
            }
        }
        return checkedPositions;
    }

    @Override
    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    @Override
    public void refreshList() {
        ((ListView) findViewById(R.id.lvAttachments)).clearChoices();
        // The adapter reads the shared items list again.
        adapter.notifyDataSetChanged();
    }

    // Methods related to permissions requests
    @Override
    public void ensurePermissions(String[] permissions, int requestCode) {
        // The request code doubles as the action type (9001 or 9002). If any permission is
        // missing, all of them are requested.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted)
            runPermittedAction(requestCode);
        else
            ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int pg : grantResults)
            if (pg != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        if (granted) {
            runPermittedAction(requestCode);
        } else {
            Toast.makeText(this, R.string.mess_no_perm_grant, Toast.LENGTH_SHORT).show();
        }
    }
// End permision request methods
}
