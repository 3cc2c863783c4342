/*
 * Turns attachment rows from a cursor into Attachment objects and converts one attachment into an
 * ImportFile for upload. The shared EXTENSIONS set decides the binary flag in toUploadItem, and
 * loadAttachments also keeps its last non-empty result in the attachments field.
 */
package app.attachment;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import app.travel.archive.ImportFile;

public class AttachmentLoader {

    /**
     * Holds lowercase extensions, compared against the lowercased file extension in toUploadItem.
     */
    public static final androidx.collection.ArraySet<String> EXTENSIONS = new androidx.collection.ArraySet<>();
    static {
        EXTENSIONS.add("pdf");
        EXTENSIONS.add("gif");
        EXTENSIONS.add("png");
        EXTENSIONS.add("jpg");
        EXTENSIONS.add("3gp");
        EXTENSIONS.add("flv");
        EXTENSIONS.add("zip");
        EXTENSIONS.add("mp3");
        EXTENSIONS.add("avi");
    }

    public ArrayList<Attachment> attachments;

    public ArrayList<Attachment> loadAttachments(Cursor cur) {

        ArrayList<Attachment> result;

        // A null cursor, or one with no rows, yields a new empty list and leaves the attachments
        // field as it was.
        if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
            int size = cur.getCount();
            attachments = new ArrayList<>(size);

            do {
                attachments.add(new Attachment(cur));
            } while (cur.moveToNext());

            result = attachments;
        } else {
            result = new ArrayList<>(0);
        }

        return result;
    }

    public static class Attachment {

        public long id;
        public String name;
        public Uri uri;
        public long stepId;
        public long travelId;

        public Attachment() {

        }

        /**
         * Reads the current row; the cursor must carry the columns _id, name, uri, step_id and
         * travel_id, and uri must hold a parseable string.
         */
        public Attachment(Cursor cur) {
            id = cur.getLong(cur.getColumnIndex("_id"));
            name = cur.getString(cur.getColumnIndex("name"));
            uri = Uri.parse(cur.getString(cur.getColumnIndex("uri")));
            stepId = cur.getLong(cur.getColumnIndex("step_id"));
            travelId = cur.getLong(cur.getColumnIndex("travel_id"));
        }

        public ImportFile toUploadItem(String displayName, String mimeType, long fileId) {

            String full_path = uri.getPath();
            boolean isBinary;

            final androidx.collection.ArraySet<String> EXTENSIONS = AttachmentLoader.EXTENSIONS;

            //Default for unknown content
            isBinary = false;
            // The extension is everything after the last dot, so "a.tar.gz" gives "gz". A
            // name with no dot, or starting with one, stays not binary.
            int idx = displayName.lastIndexOf(".");
            if (idx > 0) {
                String ext = displayName.substring(idx + 1);
                // True only for extensions outside the set: "notes.docx" gives "docx", which is
                // not listed, so binary; "photo.JPG" lowercases to "jpg", which is listed, so not
                // binary.
                isBinary = !EXTENSIONS.contains(ext.toLowerCase());
            }

            // The stored name travels as the text attUserName='name', encoded with the platform
            // default charset.
            byte[] bytes = new StringBuilder()
                    .append("attUserName='").append(name).append("'")
                    .toString().getBytes();

            return new ImportFile(
                    full_path, displayName, isBinary,
                    null, bytes, fileId, 0
            );
        }
    }
}
