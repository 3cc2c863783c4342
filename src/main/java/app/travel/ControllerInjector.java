/*
 * Fills the controller field of a DateTimeFragment from the AppState provider. The cast accepts
 * only DateTimeFragment, and a null argument is rejected with a NullPointerException.
 */
package app.travel;

import java.util.Objects;

public final class ControllerInjector implements dagger.MembersInjector {
    public final javax.inject.Provider<AppState> provider;

    @Override
    public void injectMembers(Object instance) {
        DateTimeFragment fragment = (DateTimeFragment) instance;
        Objects.requireNonNull(fragment, "Cannot inject members into a null reference");
        fragment.controller = provider.get();
    }

    public ControllerInjector(javax.inject.Provider<AppState> provider) {
        this.provider = provider;
    }
}
