/*
 * Injects a NewLocation's publisher field from the provider, calling get() once per injection.
 */
package app.travel;

import app.store.EventStore;

import java.util.Objects;

import syveno.com.traveler.NewLocation;

public final class LocationMembersInjector implements dagger.MembersInjector {
  public final javax.inject.Provider<EventStore> provider;

  @Override
  public void injectMembers(Object o) {
    // An argument that is not a NewLocation throws ClassCastException; null passes the cast and
    // fails the check below with its message.
    NewLocation instance = (NewLocation) o;
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.publisher = provider.get();
  }

  public LocationMembersInjector(javax.inject.Provider<EventStore> provider) {
    this.provider = provider;
  }
}
