package app.travel;

import android.content.Context;
import android.widget.SpinnerAdapter;

import java.util.HashMap;

import syveno.com.traveler.R;

/**
 * A spinner whose items are maps.  It can select an item by the value of a
 * key field and remembers the value selected that way.
 */
public class LocationSpinner extends androidx.appcompat.widget.AppCompatSpinner implements ValueProvider {

    // The value selected by key.
    public String selectedValue;

    public LocationSpinner(Context context) {
        // Uses the theme's spinnerStyle attribute for its default look.
        super(context, null, R.attr.spinnerStyle );
    }

    /**
     * Selects the first item whose key field holds the given value.
     * @param value The value to match
     * @param keyField The name of the key field to match on
     * @return the matching index, the item count if none matches, or 0 if there are no map items
     */
    public int selectByValue(String value, String keyField) {
                int nextIndex = 0;

        // Don't do anything if the adapter is not set or holds no maps.
        SpinnerAdapter ad = this.getAdapter();
        // A return of 0 here cannot be told apart from a match at index 0.
        if ( ( ad == null) || ad.isEmpty()
             || (!HashMap.class.isInstance(ad.getItem(0))) )
            return nextIndex;
        // This is a linear scan where the first match wins. The value must not be null.
        while ((nextIndex < ad.getCount())
                && !value.equals(((HashMap<String,String>) ad.getItem(nextIndex)).get(keyField)) )
            nextIndex++;
        // If not found, the item count is returned.
        if (nextIndex < ad.getCount()) {
            this.setSelection(nextIndex);
            // selectedValue changes only on a match, so a failed lookup keeps the previous value.
            selectedValue = value;
        }
        return nextIndex;
    }

    public String getCurVal(){
        // Never returns null.
        return (selectedValue == null)? "": selectedValue;
    }

    @Override
    public Object getVal() {
        // Returns the widget itself, not a selected value.
        return this;
    }
}
