package app.travel;

import app.store.EventStore;

import java.util.Objects;

import syveno.com.traveler.NewStep;

/**
 * Injects the event store into {@link NewStep}
 */
public final class StepMembersInjector implements e.a_2 {
  public final h.a.a_2<EventStore> provider;

  @Override
  public void a(Object instance) {
    // Any other type throws ClassCastException here, while a null passes the cast and is rejected
    // below.
    NewStep newStep = (NewStep) instance;
    Objects.requireNonNull(newStep, "Cannot inject members into a null reference");
    newStep.eventBus = this.provider.get();
  }

  public StepMembersInjector(h.a.a_2<EventStore> provider) {
    this.provider = provider;
  }
}
