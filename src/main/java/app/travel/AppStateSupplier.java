/*
 * Provider whose get call returns the one static AppState instance rather than building new state.
 */
package app.travel;

public final class AppStateSupplier implements javax.inject.Provider {
// ---------------------------------------------------------------------------
    public static final AppStateSupplier INSTANCE = new AppStateSupplier();

    // Supplies the shared AppState instance
    @Override public Object get() { return AppState.INSTANCE; }
}
