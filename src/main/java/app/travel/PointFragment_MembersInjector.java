package app.travel;

import app.store.EventStore;

import java.util.Objects;

public final class PointFragment_MembersInjector implements e.a_2 {
    public final h.a.a_2<EventStore> provider;

    @Override
    public void a(Object object) {
        PointFragment instance = (PointFragment) object;
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        // Requires a non-null PointFragment and sets repository from the provider.
        instance.repository = provider.get();
    }

    public PointFragment_MembersInjector(h.a.a_2<EventStore> provider) {
        this.provider = provider;
    }
}
