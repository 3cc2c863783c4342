/*
 * Puts a fresh AttachmentManager from the provider into an ActAttachment2 and points the manager
 * back at that activity, so each can reach the other; a null target fails before the provider is
 * asked.
 */
package app.attachment;

import java.util.Objects;

import javax.inject.Provider;

import dagger.MembersInjector;

import syveno.com.traveler.attachment.ActAttachment2;

public final class AttachmentInjector implements MembersInjector<ActAttachment2> {

    public final Provider<AttachmentManager> managerProvider;

    public AttachmentInjector(Provider<AttachmentManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public void injectMembers(ActAttachment2 instance) {
        ActAttachment2 act = (ActAttachment2) instance;
        Objects.requireNonNull(act, "Cannot inject members into a null reference");

        AttachmentManager manager = managerProvider.get();
        act.attachmentManager = manager;
        // The manager calls refreshList through this back link, so it must be set before any add,
        // delete or rename.
        act.attachmentManager.activity = act;

    }

}
