/*
 * Holds a step's attachments in store and the row maps the list adapter shows in items, and edits
 * both together. loadAttachments must run first, since it creates both. addUris and
 * deleteAttachments then change them and call activity.refreshList. Deletions are only marked here
 * with type -1, and AttachmentSaveTask writes them to the database later. createPhotoUri makes a
 * temporary picture file and its URI.
 */
package app.attachment;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import syveno.com.traveler.Traveler;

public class AttachmentManager {

    public AttachmentView activity;
    public Uri photoUri;

    public Attachments store;
    //For ActList adapter
    public ArrayList<Map<String, Object>> items;

    //Without user info
    public void addUris(ArrayList<Uri> uris) {

        //Save new list
        for (Uri uri : uris) {
            // Each non-null URI becomes an attachment with a null first argument, appended to
            // store and shown as a new row; null entries are skipped.
            Attachments store = this.store;
            Attachments.Attachment attObj = null;
            if (uri != null) {
                attObj = store.new Attachment(null, uri);
                store.attachments.add(attObj);
                this.addAttachmentRow(attObj);
            }
        }

        this.activity.refreshList();
    }

    /**
     * Loads the step's attachments into store and builds the rows of those not marked deleted.
     */
    public ArrayList<Map<String, Object>> loadAttachments(long travelId, long stepId) {
        store = Attachments.loadForStep(travelId, stepId);
        items = new ArrayList<>();
        if (store != null && store.attachments != null) {
            for (Attachments.Attachment attachment : store.attachments) {
                // Attachments marked deleted (-1) stay in store but get no row, so row positions
                // can differ from store indices.
                if (attachment.type != -1)
                    addAttachmentRow(attachment);
            }
        }
        return items;
    }

    /**
     * Marks the attachments of the rows at these positions deleted (-1) and drops the rows.
     */
    public void deleteAttachments(int[] positions) {
        // Sorts the caller's array in place; for positions {3, 1} it becomes {1, 3}, and row 3 is
        // removed before row 1.
        Arrays.sort(positions);
        // From the end, so removing rows keeps earlier positions valid
        for (int i = positions.length - 1; i >= 0; i--) {
            long attachmentId = (Long) items.get(positions[i]).get("id");
            boolean found = false;
            // Matched by id, not index, since deleted attachments have no row; a row whose id is
            // not found stays in the list.
            for (Attachments.Attachment attachment : store.attachments) {
                if (attachment.id == attachmentId) {
                    attachment.type = -1;
                    found = true;
                    break;
                }
            }
            if (found)
                items.remove(positions[i]);
        }
        activity.refreshList();
    }

    public final void addAttachmentRow(Attachments.Attachment attachment) {

        Map<String, Object> item = new HashMap<>();

        String displayName = attachment.getDisplayName();
        int iconRes = attachment.getIconRes();

        //For adapter
        item.put("name", displayName);
        item.put("icon", iconRes);
        // The uri must be non-null; the "id" entry links the row back to its attachment for
        // rename, delete and save.
        item.put("uri", attachment.uri.toString());
        item.put("id", attachment.id);

        items.add(item);
    }

    public Uri createPhotoUri() throws IOException {
        File temp;
        Uri resultUri;

        // Before Android 10 the file goes to the shared Pictures directory, from 10 on to the
        // app's own external Pictures directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            temp = File.createTempFile("Traveler", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        else
            temp = File.createTempFile("Traveler", ".jpg",
                    Traveler.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        // Before Android 7 a file URI is used; from 7 on FileProvider gives a content URI under
        // the authority packageName + ".provider". The result is also kept in photoUri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            resultUri = Uri.fromFile(temp);
        else
            resultUri = FileProvider.getUriForFile(Traveler.appContext,
                    Traveler.appContext.getApplicationContext().getPackageName() + ".provider",
                    temp);
        photoUri = resultUri;

        return resultUri;
    }



}
