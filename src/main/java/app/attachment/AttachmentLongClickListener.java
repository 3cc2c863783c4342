/*
 * Shared long-click listener for attachment list items; returning true reports every long press as
 * handled to the AdapterView, with nothing else done.
 */
package app.attachment;

import android.view.View;
import android.widget.AdapterView;

public final class AttachmentLongClickListener implements AdapterView.OnItemLongClickListener {

    public static final AttachmentLongClickListener instance = new AttachmentLongClickListener();

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The long click is consumed without further action
        view.getId();

        return true;
    }
}
