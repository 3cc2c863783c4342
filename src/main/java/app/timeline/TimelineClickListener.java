/*
 * Forwards clicks on event views to the fragment's OnEventClickListener, passing the Long id
 * stored as the view's tag.
 */
package app.timeline;

import android.view.View;

public final class TimelineClickListener implements View.OnClickListener {
    public final TimelineFragment parent;

    public TimelineClickListener(TimelineFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        TimelineFragment fragment = this.parent;
        if (fragment.clickListener != null) {
            // A missing or non-Long tag leaves -1, and only ids above zero reach the listener.
            long tag = -1L;

            try {
                if (view.getTag() != null) tag = (Long)view.getTag();
            } catch (ClassCastException exc) {
                // tag is not an event id
            }

            if (tag > 0L) {
                fragment.clickListener.onEventClicked(tag);
            }
        }
    }
}
