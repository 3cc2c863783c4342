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
 * provider that is already a DoubleCheck is used as is and not wrapped a second time.
 */
public final class StoreComponent implements StoreApi {
    public javax.inject.Provider<EventStore> eventStoreProvider;
    public dagger.MembersInjector<Attachments> attachmentsInjector;
    public dagger.MembersInjector<NewStep> stepInjector;
    public dagger.MembersInjector<PointFragment> pointFragmentInjector;
    public dagger.MembersInjector<NewLocation> locationInjector;

    public StoreComponent(Builder builder) {
        javax.inject.Provider provider = EventStoreFactory.instance;
        if (!(provider instanceof dagger.internal.DoubleCheck)) {
            provider = dagger.internal.DoubleCheck.provider(provider);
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
