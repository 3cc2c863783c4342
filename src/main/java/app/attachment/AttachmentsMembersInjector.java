/*
 * Fills Attachments.repository from the EventStore provider. A null instance fails with
 * NullPointerException before the provider is asked.
 */
package app.attachment;

import app.store.EventStore;

import java.util.Objects;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class AttachmentsMembersInjector implements MembersInjector<Attachments> {
  public final Provider<EventStore> repositoryProvider;

  public AttachmentsMembersInjector(Provider<EventStore> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(Attachments instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.repository = repositoryProvider.get();
  }
}
