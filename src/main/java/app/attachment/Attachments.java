/*
 * Loads the attachments of a travel step from the steps database into Attachment objects, keeps
 * the last loaded list in static fields, and opens an attachment in another app. loadForStep is
 * the entry point: it compares the requested ids with the static stepId and travelId, queries only
 * when they differ or nothing is cached, and builds the list through the cursor constructor. Each
 * constructor first injects repository through ComponentRegistry and then subscribes
 * AttachmentIdUpdater to repository.events. Attachment is an inner class, so it needs an enclosing
 * Attachments instance, and its toContentValues reads the static ids of the last load.
 */
package app.attachment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.di.ComponentRegistry;
import app.store.EventStore;
import app.store.StoreComponent;
import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.Traveler;

public class Attachments {
    public class Attachment {
        public long id;
        public String name;
        public Uri uri;
        public int type;
        public Attachment() {}
        /**
         * The type is set to 1 and the id to the negated hash of the uri, so two attachments built
         * from equal uris get the same id.
         */
        public Attachment(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
            this.type = 1;
            this.id = -uri.hashCode();
        }

        /**
         * Falls back to the last path segment without its extension. For example,
         * "/docs/ticket.pdf" has its last dot at 12 and its last separator at 5, which gives
         * substring(6, 12) = "ticket". In "/a.b/file" the dot lies before the last separator, so
         * the whole "file" is returned.
         */
        public String getDisplayName() {
            if (name != null && !name.isEmpty()) { return name; }
            StringBuilder buf = new StringBuilder(uri.getPath());
            int extPos = buf.lastIndexOf(".");
            if (extPos > buf.lastIndexOf(File.separator)) {
                return buf.substring(buf.lastIndexOf(File.separator) + 1, extPos);
            } else {
                return buf.substring(buf.lastIndexOf(File.separator) + 1);
            }
        }

        /**
         * The extension test is case-sensitive, so "JPG" gets the generic file icon.
         */
        public int getIconRes() {
            String ext = getExtension(uri);
            boolean isImage = ext.equals("jpg") ||
                    ext.equals("jpeg") ||
                    ext.equals("png");
            // drawable ids of the image icon and the generic file icon
            return isImage ? 2131230877 : 2131230887;
        }

        /**
         * The name column gets getDisplayName(), so an empty name is stored as the path-derived
         * one. travel_id and step_id come from the static fields set by the last loadForStep call,
         * not from this attachment.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("uri", uri.toString());
            values.put("name", getDisplayName());
            values.put("travel_id", travelId);
            values.put("step_id", stepId);
            return values;
        }
    }

    /**
     * cached is the list for the pair (travelId, stepId), which acts as its cache key.
     */
    public static Attachments cached = null;
    public static long stepId = 0;
    public static long travelId = 0;

    public ArrayList<Attachment> attachments;
    public EventStore repository;

    /**
     * Injects and subscribes like the cursor constructor but leaves attachments null.
     */
    private Attachments() {
        // init() must run before getInstance(), and injectMembers must set repository before the
        // next lines dereference it.
        ComponentRegistry.init();
        ((StoreComponent) ComponentRegistry.getInstance().getComponent()).attachmentsInjector.injectMembers(this);
        repository.events.subscribe(AttachmentIdUpdater.instance);
    }

    public Attachments(Cursor c)
    {
        ComponentRegistry.init();
        ((StoreComponent) ComponentRegistry.getInstance().getComponent()).attachmentsInjector.injectMembers(this);
        repository.events.subscribe(AttachmentIdUpdater.instance);
        // A null cursor or an empty one (moveToFirst false) gives an empty list. Otherwise
        // moveToFirst has already positioned the cursor on row one, which the do-while reads
        // before calling moveToNext.
        if (c == null || !c.moveToFirst() || c.getCount() < 1) {
            attachments = new ArrayList<Attachment>(0);
        } else {
            attachments = new ArrayList<Attachment>(c.getCount());
            do {
                Attachment attachment = new Attachment();
                attachment.id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                attachment.name = c.getString(c.getColumnIndex("name"));
                attachment.uri = Uri.parse(c.getString(c.getColumnIndex("uri")));
                long stepId = c.getLong(c.getColumnIndex("step_id"));
                long travelId = c.getLong(c.getColumnIndex("travel_id"));
                attachments.add(attachment);
            } while (c.moveToNext());
        }
    }

    /**
     * Returns the cached list when both ids match the previous call. Otherwise it queries and
     * replaces the cache, also while cached is still null, as on a first call with (0, 0). A
     * stepId of 0 or less gives an empty list without querying. A travelId of 0
     * or less drops the travel filter.
     */
    public static Attachments loadForStep(long travelId, long stepId) {
        // Any change in either id, or a missing cache, triggers a reload. The ids are stored
        // before querying, so they describe the list that is cached next.
        if (Attachments.stepId != stepId || Attachments.travelId != travelId || Attachments.cached == null) {
            Attachments.travelId = travelId;
            Attachments.stepId = stepId;
            Attachments list;
            if (stepId > 0) {
                // Both ids are longs, so the SQL contains only digits. For example, travelId 3 and
                // stepId 7 give "SELECT * FROM attachments WHERE step_id=7 AND travel_id=3".
                String whereClause = "SELECT * FROM attachments WHERE step_id=" + stepId +
                        (travelId > 0 ? " AND travel_id=" + travelId : "");
                Cursor attachmentCursor = TravelerUtils.getStepsDb().rawQuery(whereClause, null);
                list = new Attachments(attachmentCursor);
                // The constructor has already copied every row into Attachment objects, so closing
                // the cursor here does not affect the list.
                attachmentCursor.close();
            } else {
                list =new Attachments(null);
            }
            Attachments.cached = list;
        }
        return Attachments.cached;
    }

    /**
     * Returns the text after the last dot of the last path segment. "photo.JPG" gives "JPG", while
     * ".hidden" (dot at 0) and "file." (dot at the end) both give "".
     */
    public static String getExtension(Uri uri) {
        String path = uri.getLastPathSegment();
        int extPos = path.lastIndexOf('.');
        return (extPos > 0 && extPos < path.length() - 1) ? path.substring(extPos + 1) : "";
    }

    /**
     * Returns false for a null uri or when no installed activity can handle the view intent, and
     * true after starting one.
     */
    public static boolean openAttachment(Context context, Uri attachmentUri) {
        Intent openFile = null;
        if (attachmentUri != null) {
            String ext = getExtension(attachmentUri);
            // The MIME type is looked up from the original uri's extension before any conversion.
            // An unknown extension gives null, which leads to the untyped intent below.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // A uri without the content scheme is treated as a file path and wrapped through
            // FileProvider under the authority packageName + ".provider". FileProvider throws
            // IllegalArgumentException for files outside its configured paths.
            if (!ContentResolver.SCHEME_CONTENT.equals(attachmentUri.getScheme())) {
                attachmentUri = FileProvider.getUriForFile(Traveler.appContext, Traveler.appContext.getApplicationContext().getPackageName() + ".provider",
                        new File(attachmentUri.getPath()));
            }
            if (mime != null && !mime.equals("")) {
                openFile = new Intent(Intent.ACTION_VIEW);
                openFile.setDataAndType(attachmentUri, mime);
            } else {
                openFile = new Intent(Intent.ACTION_VIEW, attachmentUri);
            }
        }
        if (openFile == null) {
            return false;
        }
        // Lets the receiving app read the content uri it is given.
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking resolveActivity first turns a missing handler into a false result instead of an
        // ActivityNotFoundException.
        if (openFile.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(openFile);
            return true;
        }
        return false;
    }
}
