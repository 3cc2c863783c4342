package app.store;

public final class EventStoreFactory implements h.a.a_2<EventStore> {

    public static final EventStoreFactory instance = new EventStoreFactory();

    @Override
    public EventStore get() {
        return new EventStore();
    }
}
