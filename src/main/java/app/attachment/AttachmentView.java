package app.attachment;

/**
 * The attachment screen as AttachmentManager and the click listeners see it: ActAttachment2 and
 * its Kotlin version ActAttachment3.
 */
public interface AttachmentView {

    void refreshList();

    void ensurePermissions(String[] permissions, int requestCode);

    AttachmentManager getAttachmentManager();
}
