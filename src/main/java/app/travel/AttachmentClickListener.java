/*
 * Opens the attachment behind a tapped view of a step card and shows a short toast when opening
 * fails.
 */
package app.travel;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.attachment.Attachments;

import syveno.com.traveler.R;

public final class AttachmentClickListener implements View.OnClickListener {

  public final StepCardFragment fragment;

  @Override
  public final void onClick(View view) {
    StepCardFragment frag = fragment;
    // View ids are one-based positions in the attachment list: id 1 opens element 0, and id 3
    // opens element 2.
    Uri attachmentUri = frag .attachments.attachments.get(view.getId()-1).uri;
    boolean opened = Attachments.openAttachment(frag.getContext(), attachmentUri);
    if (!opened) {
      Toast.makeText(frag.getContext(), R.string.attach_no_brawser,
        Toast.LENGTH_SHORT).show();
    }
  }

  public AttachmentClickListener(StepCardFragment fragment) {
    this.fragment = fragment;
  }
}
