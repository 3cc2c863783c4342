package app.attachment;

/**
 * Shared provider that returns a new AttachmentManager on every get call.
 */
public final class AttachmentManagerProvider implements h.a.a_2<AttachmentManager> {

    public static final AttachmentManagerProvider instance = new AttachmentManagerProvider();

    @Override
    public AttachmentManager get() {
        return new AttachmentManager();
    }
}
