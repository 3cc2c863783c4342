package app.store;

public class EventStore {

    public final g.a.u.b_2<TaggedPair> events = new g.a.u.a_2<>();

    /**
     * Packs an id and a timestamp into a pair with tag 2.
     */
    public static TaggedPair<Long> of(long id, long timestamp) {
        return new TaggedPair<>(2, id, timestamp);
    }


}
