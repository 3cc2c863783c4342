/*
 * On a long press in a new step's attachment list, reads the "uri" entry from the pressed row's
 * map and opens it, showing a toast when opening fails.
 */
package app.travel;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.attachment.Attachments;

import java.util.HashMap;
import java.util.Objects;

import syveno.com.traveler.NewStep;
import syveno.com.traveler.R;

public final class AttachmentLongClickListener implements AdapterView.OnItemLongClickListener {

  public final NewStep attachmentHost;

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
    NewStep host = attachmentHost;
    Objects.requireNonNull(host);
    Uri uri = null;
        try {
            // Rows are expected to be maps keyed by column name; if the cast fails, the error is
            // logged and uri stays null, and that null is still passed to openAttachment.
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(pos);
            uri = (Uri) map.get("uri");
        } catch (ClassCastException e) {
            Log.d("Traveler", host.getClass().getSimpleName());
            e.printStackTrace();
        }
        boolean opened = Attachments.openAttachment(host, uri);
        if (!opened) {
            Toast.makeText(host, R.string.attach_no_brawser, Toast.LENGTH_SHORT).show();
        }
    // Returning true marks the long press as handled.
    return true;
  }

  public AttachmentLongClickListener(NewStep attachmentHost) {
    this.attachmentHost = attachmentHost;
  }
  }
