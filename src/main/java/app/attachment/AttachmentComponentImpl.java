package app.attachment;

import dagger.MembersInjector;

import syveno.com.traveler.attachment.ActAttachment2;

/**
 * Built once and kept in ComponentRegistry. actProvider injects ActAttachment2 using the shared
 * AttachmentManagerProvider instance.
 */
public final class AttachmentComponentImpl implements AttachmentComponent {
  public MembersInjector<ActAttachment2> actProvider;

  public AttachmentComponentImpl(Builder builder) {
    AttachmentManagerProvider managerProvider = AttachmentManagerProvider.instance;
    this.actProvider = new AttachmentInjector(managerProvider);
  }

  public static final class Builder {
    public Builder() {
    }
  }
}
