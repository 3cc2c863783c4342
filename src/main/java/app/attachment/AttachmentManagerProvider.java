/*
 * Supplies a new AttachmentManager on each get, with no fields set; the injector then wires it to
 * its activity.
 */
package app.attachment;

import javax.inject.Provider;

public final class AttachmentManagerProvider implements Provider<AttachmentManager> {

    public static final AttachmentManagerProvider instance = new AttachmentManagerProvider();

    @Override
    public AttachmentManager get() {
        return new AttachmentManager();
    }
}
