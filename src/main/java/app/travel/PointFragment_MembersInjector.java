/*
 * Sets a PointFragment's repository field to an EventStore taken from the provider given at
 * construction, asking the provider again on each injectMembers call.
 */
package app.travel;

import app.store.EventStore;

import java.util.Objects;

public final class PointFragment_MembersInjector implements dagger.MembersInjector {
    public final javax.inject.Provider<EventStore> provider;

    @Override
    public void injectMembers(Object object) {
        PointFragment instance = (PointFragment) object;
        // Casting null succeeds, so a null argument reaches this check and fails here.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.repository = provider.get();
    }

    public PointFragment_MembersInjector(javax.inject.Provider<EventStore> provider) {
        this.provider = provider;
    }
}
