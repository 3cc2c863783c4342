/*
 * Reacts to store events for a point form: when a tag 21 event names the fragment's own country
 * code, the form's Place spinner reloads its rows from that row's stored query and arguments.
 */
package app.travel;

import android.widget.Spinner;

import app.store.TaggedPair;

import java.util.Objects;

public final class PlaceSpinnerListener implements io.reactivex.functions.Consumer {

  public final PointFragment owner;

  @Override
  public final void accept(Object event) {
    PointFragment fragment = owner;
    TaggedPair payload = (TaggedPair) event;
    Objects.requireNonNull(fragment);
    if (payload.tag == 21 && ((String) payload.second).equals(fragment.countryCode)) {
        int placeIndex = fragment.form.indexOfField("Place");
        ValueProvider control = fragment.form.rows[placeIndex].widget;
        // Only a Spinner widget is reloaded; any other widget in the Place row is left alone.
        if (control instanceof Spinner) {
            RowAdapter adapter = (RowAdapter) ((Spinner) control).getAdapter();
            adapter.reload(fragment.form.rows[placeIndex].query
              , fragment.form.rows[placeIndex].queryArgs);
        }
    }
  }

  public PlaceSpinnerListener(PointFragment owner) {
    this.owner = owner;
  }
  }
