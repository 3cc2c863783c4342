package app.attachment;

import dagger.MembersInjector;

import syveno.com.traveler.attachment.ActAttachment2;

/**
 * Built only through its private constructor. actProvider injects ActAttachment2 using the shared
 * AttachmentManagerProvider instance.
 */
public final class AttachmentComponentImpl implements AttachmentComponent {
  public MembersInjector<ActAttachment2> actProvider;

  private AttachmentComponentImpl(Builder builder) {
    AttachmentManagerProvider managerProvider = AttachmentManagerProvider.INSTANCE;
    this.actProvider = new AttachmentInjector(managerProvider);
  }

  public static final class Builder {
    private Builder() {
    }
  }
}
