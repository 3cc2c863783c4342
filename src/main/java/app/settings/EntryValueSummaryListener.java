/*
 * Sets a ListPreference summary to the entry label at the chosen value's position, and returns
 * true so the change is kept.
 */
package app.settings;

import android.preference.ListPreference;
import android.preference.Preference;

public final class EntryValueSummaryListener implements Preference.OnPreferenceChangeListener {
    public static final EntryValueSummaryListener instance = new EntryValueSummaryListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int index = 0;
        ListPreference lp = (ListPreference)preference;
        CharSequence[] values = lp.getEntryValues();

        // With no match, index stops at values.length, which is past the last entry when both
        // arrays have the same length.
        while(index < values.length && !newValue.equals(values[index])) {
            ++index;
        }

        preference.setSummary(lp.getEntries()[index]);
        return true;
    }
}
