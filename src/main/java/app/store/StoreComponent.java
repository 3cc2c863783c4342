package app.store;

import app.attachment.Attachments;
import app.attachment.AttachmentsMembersInjector;
import app.travel.LocationMembersInjector;
import app.travel.PointFragment;
import app.travel.PointFragment_MembersInjector;
import app.travel.StepMembersInjector;

import syveno.com.traveler.NewLocation;
import syveno.com.traveler.NewStep;

/**
 * Every injector gets the same provider instance, the one also kept in eventStoreProvider. A
 * provider that is already an e.b.a_2 is used as is and not wrapped a second time.
 */
public final class StoreComponent implements StoreApi {
    public h.a.a_2<EventStore> eventStoreProvider;
    public e.a_2<Attachments> attachmentsInjector;
    public e.a_2<NewStep> stepInjector;
    public e.a_2<PointFragment> pointFragmentInjector;
    public e.a_2<NewLocation> locationInjector;

    public StoreComponent(Builder builder) {
        h.a.a_2 provider = EventStoreFactory.instance;
        if (!(provider instanceof e.b.a_2)) {
            provider = new e.b.a_2<>(provider);
        }
        eventStoreProvider = provider;
        attachmentsInjector = new AttachmentsMembersInjector(provider);
        stepInjector = new StepMembersInjector(provider);
        pointFragmentInjector = new PointFragment_MembersInjector(provider);
        locationInjector = new LocationMembersInjector(provider);
    }

    public static final class Builder {
        public Builder() {
        }
    }
}
