package app.attachment;

import app.store.TaggedPair;

/**
 * Follows id changes: tag 2 remaps the static stepId and tag 12 the static travelId, but only when
 * pair.first equals the current value.
 */
public final class AttachmentIdUpdater implements g.a.o.c_2 {

    public static final AttachmentIdUpdater instance = new AttachmentIdUpdater();

    @Override
    public final void a(Object o) {

        TaggedPair pair = (TaggedPair) o;
        switch (pair.tag) {
            case 2: {

                if (((Long) pair.first).equals(Attachments.stepId))
                    Attachments.stepId = (Long) pair.second;
                break;
            }
            case 12: {
                if(((long) pair.first) == Attachments.travelId)
                    Attachments.travelId = (long) pair.second;
                break;
            }
        }

    }

}
