package app.di;

import app.store.StoreComponent;

/**
 * App-wide registry of the injection components: one StoreComponent (so one EventStore for the
 * whole app), and the screen components that are built once and then reused.
 */
public final class ComponentRegistry {
    private static ComponentRegistry instance;

    private final StoreComponent component = new StoreComponent(new StoreComponent.Builder());

    public Object insurListComponent;
    public Object newInshurComponent;
    public Object insurComponent;
    public Object attachmentComponent;

    public static synchronized void init() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
    }

    public static ComponentRegistry getInstance() {
        init();
        return instance;
    }

    public StoreComponent getComponent() {
        return component;
    }
}
