/*
 * Click listener that asks its AttachmentView to ensure read access to external storage, tagging
 * the permission request with code 9001.
 */
package app.attachment;

import android.Manifest;
import android.view.View;

public final class ReadPermissionClickListener implements View.OnClickListener {

    public final AttachmentView attachmentActivity;

    public ReadPermissionClickListener(AttachmentView attachmentActivity) {
        this.attachmentActivity = attachmentActivity;
    }

    @Override
    public final void onClick(View v) {
        attachmentActivity.ensurePermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, 9001);
    }
}
