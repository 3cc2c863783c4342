package app.travel;

import app.store.EventStore;

import java.util.Objects;

import syveno.com.traveler.NewLocation;

public final class LocationMembersInjector implements e.a_2 {
  public final h.a.a_2<EventStore> provider;

  @Override
  public void a(Object o) {
    // A wrong type throws ClassCastException here, while null passes the cast and fails on the
    // next line.
    NewLocation instance = (NewLocation) o;
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.publisher = provider.get();
  }

  public LocationMembersInjector(h.a.a_2<EventStore> provider) {
    this.provider = provider;
  }
}
