package app.attachment;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import syveno.com.traveler.Traveler;
import syveno.com.traveler.attachment.ActAttachment2;

/**
 * Holds the attachment store and the map rows shown in the list; AttachmentInjector sets activity.
 */
public class AttachmentManager {

    public ActAttachment2 activity;
    public Uri photoUri;

    public Attachments store;
    //For ActList adapter
    public ArrayList<Map<String, Object>> items;

    //Without user info
    public void addUris(ArrayList<Uri> uris) {

        //Save new list
        for (Uri uri : uris) {
            // Each uri goes into the store and into items, so both lists grow in the same order.
            Attachments store = this.store;
            Attachments.Attachment attObj = null;
            if (uri != null) {
                attObj = store.new Attachment(null, uri);
                store.attachments.add(attObj);
            }
            this.addAttachmentRow(attObj);
        }

        // The list refreshes once, after all uris are added.
        this.activity.refreshList();
    }

    public final void addAttachmentRow(Attachments.Attachment attachment) {

        // The adapter reads these keys, and RenameAttachmentListener uses "id" to find the stored
        // attachment.
        Map<String, Object> item = new HashMap<>();

        String displayName = attachment.getDisplayName();
        int iconRes = attachment.getIconRes();

        //For adapter
        item.put("name", displayName);
        item.put("icon", iconRes);
        item.put("uri", attachment.uri.toString());
        item.put("id", attachment.id);

        items.add(item);
    }

    public Uri createPhotoUri() throws IOException {
        File temp;
        Uri resultUri;

        // Before Android 10 the photo goes to the shared Pictures folder; from 10 on, to the app's
        // own external Pictures folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            temp = File.createTempFile("Traveler", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        else
            temp = File.createTempFile("Traveler", ".jpg",
                    Traveler.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            resultUri = Uri.fromFile(temp);
        else
            resultUri = FileProvider.b(Traveler.appContext,
                    Traveler.appContext.getApplicationContext().getPackageName() + ".provider",
                    temp);
        photoUri = resultUri;

        return resultUri;
    }



}
