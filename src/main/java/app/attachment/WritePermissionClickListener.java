/*
 * Click listener that asks its AttachmentView to ensure write access to external storage, tagging
 * the permission request with code 9002.
 */
package app.attachment;

import android.Manifest;
import android.view.View;

public final class WritePermissionClickListener implements View.OnClickListener {

    public final AttachmentView attachmentActivity;

    public WritePermissionClickListener(AttachmentView attachmentActivity) {
        this.attachmentActivity = attachmentActivity;
    }

    @Override
    public final void onClick(View v) {
        attachmentActivity.ensurePermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9002);
    }
}
