/*
 * Dialog OK listener that renames one attachment: it reads the new name from the dialog's
 * EditText, writes it into the row map at the stored position, marks the matching store attachment
 * for saving and refreshes the list.
 */
package app.attachment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import syveno.com.traveler.R;

public final class RenameAttachmentListener implements DialogInterface.OnClickListener {

    public final AttachmentView attachmentActivity;
    public final int position;
    public final View itemView;

    public RenameAttachmentListener(AttachmentView attachmentActivity, View itemView, int position) {
        this.attachmentActivity = attachmentActivity;
        this.itemView = itemView;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        AttachmentView thisActivity = attachmentActivity;

        View root = itemView;

        int itemPosition = position;

        // itemView must be the dialog's content view that holds this EditText.
        EditText nameInput = (EditText) root.findViewById(R.id.etNewTravelName);

        String newName = nameInput.getText().toString();

        AttachmentManager manager = thisActivity.getAttachmentManager();
        manager.items.get(itemPosition).remove("name");
        manager.items.get(itemPosition).put("name", newName);

        //Find the attachment and mark it for update
        long id = (long) manager.items.get(itemPosition).get("id");
        for (Attachments.Attachment a : manager.store.attachments)
        {
            if (a.id != id)
                continue;

            a.name = newName;

            // 1: added, 2: updated
            if (a.type != 1)
                a.type = 2;

            break;
        }

        manager.activity.refreshList();
    }
}
