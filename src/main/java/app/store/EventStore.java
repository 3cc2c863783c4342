/*
 * Publishes TaggedPair events through a PublishSubject, and of() packs an id and a timestamp under
 * tag 2.
 */
package app.store;

public class EventStore {

    public final io.reactivex.subjects.Subject<TaggedPair> events = io.reactivex.subjects.PublishSubject.create();

    public static TaggedPair<Long> of(long id, long timestamp) {
        return new TaggedPair<>(2, id, timestamp);
    }


}
