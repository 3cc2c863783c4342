package app.attachment;

import java.util.Objects;

import syveno.com.traveler.attachment.ActAttachment2;

public final class AttachmentInjector implements e.a_2 {

    public final h.a.a_2<AttachmentManager> managerProvider;

    public AttachmentInjector(h.a.a_2<AttachmentManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    /**
     * Every injection takes a fresh manager from the provider and links it to the activity in both
     * directions.
     */
    @Override
    public void a(Object instance) {
        ActAttachment2 act = (ActAttachment2) instance;
        Objects.requireNonNull(act, "Cannot inject members into a null reference");

        AttachmentManager manager = managerProvider.get();
        act.attachmentManager = manager;
        act.attachmentManager.activity = act;

    }

}
