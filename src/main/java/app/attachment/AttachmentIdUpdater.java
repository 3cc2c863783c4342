package app.attachment;

import app.store.TaggedPair;
import io.reactivex.functions.Consumer;
import syveno.com.traveler.TravelerUtils;

/**
 * Follows id changes: tag 2 remaps the static travelId and tag 12 the static stepId, but only when
 * pair.first equals the current value. Attachment rows already saved under the old id follow.
 */
public final class AttachmentIdUpdater implements Consumer<TaggedPair> {

    public static final AttachmentIdUpdater instance = new AttachmentIdUpdater();

    @Override
    public final void accept(TaggedPair o) {

        TaggedPair pair = (TaggedPair) o;
        switch (pair.tag) {
            case 2: {

                if (((Long) pair.first).equals(Attachments.travelId)) {
                    Attachments.travelId = (Long) pair.second;
                    // Rows saved before the travel existed take its new id
                    TravelerUtils.getStepsDb().execSQL("UPDATE attachments SET travel_id=? WHERE travel_id=? AND step_id=?",
                            new Object[]{pair.second, pair.first, Attachments.stepId});
                }
                break;
            }
            case 12: {
                if(((long) pair.first) == Attachments.stepId) {
                    Attachments.stepId = (long) pair.second;
                    // Rows saved before the step existed take its new id
                    TravelerUtils.getStepsDb().execSQL("UPDATE attachments SET step_id=? WHERE step_id=? AND travel_id=?",
                            new Object[]{pair.second, pair.first, Attachments.travelId});
                }
                break;
            }
        }

    }

}
