package app.travel;

import java.util.Objects;

/**
 * Fills DateTimeFragment.controller from the provider.
 */
public final class ControllerInjector implements e.a_2 {
    public final h.a.a_2<DateTimeController> provider;

    @Override
    public void a(Object instance) {
        DateTimeFragment fragment = (DateTimeFragment) instance;
        // A null instance passes the cast and then fails here with this message.
        Objects.requireNonNull(fragment, "Cannot inject members into a null reference");
        fragment.controller = provider.get();
    }

    public ControllerInjector(h.a.a_2<DateTimeController> provider) {
        this.provider = provider;
    }
}
