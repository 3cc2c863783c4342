/*
 * Provider that returns a fresh EventStore from every get() call.
 */
package app.store;

public final class EventStoreFactory implements javax.inject.Provider<EventStore> {

    public static final EventStoreFactory instance = new EventStoreFactory();

    @Override
    public EventStore get() {
        return new EventStore();
    }
}
