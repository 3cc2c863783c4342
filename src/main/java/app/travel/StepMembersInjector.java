/*
 * Sets the event store on a NewStep through its eventBus field, calling the provider once per
 * injection.
 */
package app.travel;

import app.store.EventStore;

import java.util.Objects;

import syveno.com.traveler.NewStep;

/**
 * Injects the event store into {@link NewStep}
 */
public final class StepMembersInjector implements dagger.MembersInjector {
  public final javax.inject.Provider<EventStore> provider;

  @Override
  public void injectMembers(Object instance) {
    // The cast comes before the null check, so a wrong type fails first with ClassCastException.
    NewStep newStep = (NewStep) instance;
    Objects.requireNonNull(newStep, "Cannot inject members into a null reference");
    newStep.eventBus = this.provider.get();
  }

  public StepMembersInjector(javax.inject.Provider<EventStore> provider) {
    this.provider = provider;
  }
}
