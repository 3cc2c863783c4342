/*
 * Writes the change marks of the manager's attachments to the attachments table: type 2 entries
 * are updated, type 1 entries inserted, and -1 entries deleted and dropped from the list. Each
 * successful write resets the mark to 0, so a second run without new changes does nothing.
 */
package app.attachment;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Map;

import syveno.com.traveler.TravelerUtils;

public final class AttachmentSaveTask implements Runnable {

    public final AttachmentManager manager;

    public AttachmentSaveTask(AttachmentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

        ArrayList<Attachments.Attachment> items = manager.store.attachments;

        for (int i = 0; i < items.size(); i += 1)
        {
            Attachments.Attachment item = items.get(i);
            int type = item.type;

            // -1: deleted, 1: added, 2: updated
            if (type != -1)
            {
                if (type == 1 || type == 2)
                {
                    //If new insert, else update
                    //Update
                    if (type == 2)
                    {
                        ContentValues cv = item.toContentValues();
                        long count = TravelerUtils.getStepsDb().update("attachments", cv, "_id=" + item.id, null);
                        // The mark is cleared only when exactly one row changed; otherwise it
                        // stays 2 and the next run tries again.
                        if (count == 1)
                            item.type = 0;
                    }
                    else if(type == 1)
                    {
                        //Insert
                        ContentValues cv = item.toContentValues();
                        long rowId = TravelerUtils.getStepsDb().insert("attachments", null, cv);
                        // A failed insert returns -1, leaving type 1 so a later run retries it.
                        if (rowId > 0) {
                            //Update ID, in the list row too, so rename and delete still find it
                            for (Map<String, Object> row : manager.items)
                                if (Long.valueOf(item.id).equals(row.get("id")))
                                    row.put("id", rowId);
                            item.id = rowId;
                            item.type = 0;
                        }
                    }
                }
            }
            else//DELETED
            {
                //Delete
                TravelerUtils.getStepsDb().delete("attachments", "_id=" + item.id, null);
                items.remove(i);
                // Stepping back makes the loop read the element that shifted into index i.
                i--;
            }
        }
    }
}
