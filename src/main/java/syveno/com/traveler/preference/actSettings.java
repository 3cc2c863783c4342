/*
 * Builds the settings screen as a preference activity whose headers come from an XML resource,
 * with four fragments for home location, notifications, background and view settings. A shared
 * summary listener keeps a bound preference's summary line in step with its value: bindSummary
 * attaches it and runs it once with the value saved in the default shared preferences. The home
 * fragment fills its country list from a database query and refills the city list whenever the
 * country changes, clearing the saved city. Each fragment answers the action bar up item by
 * starting this activity again, and isValidFragment admits only the listed fragment classes.
 */
package syveno.com.traveler.preference;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import app.settings.DelegatingPreferenceActivity;
import app.settings.EntryValueSummaryListener;
import app.settings.PfVisionSummaryListener;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;

/****************************************/
/* A class that contains GUI            */
/* of settings activity                 */
/****************************************/
public class actSettings extends DelegatingPreferenceActivity {

	/****************************************/
	/* Updates the preference summary       */
	/* depending on the preference type     */
	/* (list, ringtone or text)             */
	/****************************************/
	public static class SummaryChangeListener  implements Preference.OnPreferenceChangeListener {
		/**
		 * Picks the summary by preference type. A list shows the display entry whose value
		 * matches, a ringtone shows its title or a silent label, and anything else shows the raw
		 * value. Every path returns true, so the new value is always stored.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			String string=newValue.toString();
			CharSequence summary = null;
			if (preference instanceof ListPreference) {
				ListPreference list = (ListPreference) preference;
				// findIndexOfValue gives -1 for a value that is not among the entry values. That
				// leaves the summary null instead of indexing the entries array out of range.
				int index = list.findIndexOfValue(string);
				summary = index >= 0 ? list.getEntries()[index] : null;
			} else if (preference instanceof RingtonePreference) {
				// An empty URI string means no sound is chosen. The silent label is set here and
				// the method returns early, so the null summary at the end cannot overwrite it.
				if (TextUtils.isEmpty(string)) {
					preference.setSummary(R.string.pref_ringtone_silent);
					return true;
				} else {
					Ringtone ringtone = RingtoneManager.getRingtone(
							preference.getContext(), Uri.parse(string));
					// getRingtone returns null when the URI cannot be resolved, and the summary is
					// then cleared.
					if (ringtone == null) {
						summary = null;
					} else {
						summary = ringtone.getTitle(preference.getContext());
					}
				}
			} else {
				summary = string;
			}
			preference.setSummary(summary);
			return true;
		}
	}

    /****************************************/
    /* Binds a preference's summary to its  */
    /* value. More specifically, when the   */
    /* preference's value is changed, its   */
    /* summary (line of text below the      */
    /* preference title) is updated to      */
    /* reflect the value. The summary is    */
    /* also immediately updated upon        */
    /* calling this method. The exact       */
    /* display format is dependent on the   */
    /* type of preference.                  */
    /* @see #summaryListener                */
    /****************************************/
	public static Preference.OnPreferenceChangeListener summaryListener= new SummaryChangeListener();
	/**
	 * Attaches the shared listener first, then calls it directly with the stored string, or ""
	 * when nothing is saved. This way the summary is right before the user changes anything. A
	 * later setOnPreferenceChangeListener on the same preference replaces this listener.
	 */
	public static void bindSummary(Preference pref) {
		pref.setOnPreferenceChangeListener(summaryListener);
		summaryListener.onPreferenceChange(
				pref,
				PreferenceManager.getDefaultSharedPreferences(pref.getContext())
						.getString(pref.getKey(), ""));
	}

    /****************************************/
    /* Event handler method for when the    */
    /* activity is first created.           */
    /****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The delegate's action bar may be null, so up navigation is only switched on when one
		// exists.
		ActionBar actionBar=getDelegate().getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
	}
	

    /****************************************/
    /* Shows two panes on extra large       */
    /* screens.                             */
    /****************************************/
    @Override
	public boolean onIsMultiPane() {
							// Masks out the size bits of screenLayout and compares them with the
							// extra-large constant. Because the size constants rise from small
							// through normal and large to xlarge, only xlarge screens get two
							// panes.
							return (getResources().getConfiguration()
							.screenLayout&Configuration.
									SCREENLAYOUT_SIZE_MASK)
							>=Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

    /****************************************/
    /*  Event handler method for the up     */
    /*  button in the action bar            */
    /****************************************/
    @Override
    public boolean onMenuItemSelected(int featureId,MenuItem item) {
        int id=item.getItemId();

		// The superclass gets the first chance at the item. For the home id, if the superclass did
		// not handle it, the activity navigates up to its parent, and the event is reported as
		// handled either way. Other ids return the superclass result unchanged.
		boolean result = super.onMenuItemSelected(featureId, item);
        switch (id) {
            case android.R.id.home:
            {
                if (!result) {
                    NavUtils.navigateUpFromSameTask(this);
                }
                result=true;
            }
        }
        return result;
    }
	
	
	/**
	 * This method verifies the preference fragments included in this activity.
	 */
	@Override
	public boolean isValidFragment(String fragmentName) {
		// Fragment names taken from headers or launching intents are checked here, and any name
		// not listed is refused. The plain PreferenceFragment class is accepted too.
		return     PreferenceFragment.class.getName().equals(fragmentName)
				|| pfHome.class.getName().equals(fragmentName)
				|| pfNotification.class.getName().equals(fragmentName)
				|| BackgroundFragment.class.getName().equals(fragmentName)
				|| pfVision.class.getName().equals(fragmentName);
	}
	
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
                // The fragments named in pref_headers must each pass isValidFragment to be shown.
                loadHeadersFromResource(R.xml.pref_headers, target);
    }
	

	/****************************************/
	/* This fragment shows notification preferences */
	/****************************************/
	public static class pfNotification extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// The XML must be inflated before bindSummary, because findPreference only finds
			// preferences that are already loaded. setHasOptionsMenu lets this fragment receive
			// the up item.
			addPreferencesFromResource(R.xml.pref_notification);
			setHasOptionsMenu(true);
			bindSummary(findPreference("alarm_sound")); //ring tone
		}

		/****************************************/
		/* Event handler method for when a menu */
		/* item is selected. */
		/****************************************/
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id=item.getItemId();

			// The up item restarts the settings activity, which brings back the header list, and
			// consumes the event.
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), actSettings.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	public static class pfHome extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_home);
			setHasOptionsMenu(true);

			// Both preferences are bound first. The country and city listeners installed further
			// down then replace the shared listener on each of them.
			bindSummary(findPreference("home_country"));
			bindSummary(findPreference("home_city"));

			ListPreference prefCountry=(ListPreference) findPreference("home_country");
			// Replaces whatever summary bindSummary set with the stored country code itself.
			prefCountry.setSummary(prefCountry.getValue());

			//get countries from DB
			ArrayList<HashMap<String, String>>idToCountry= new ArrayList();
			// Each result row is read as a map keyed by column name. Both arrays are filled at the
			// same index, so display name i stands for code i, in alphabetical name order.
			TravelerUtils.queryToMaps("SELECT Cname, Ccode FROM countries ORDER BY Cname", null, idToCountry);
			String[] countryCodes = new String[idToCountry.size()];
			String[] countryNames = new String[idToCountry.size()];
			for (int i=0;i<idToCountry.size();i++) {
				countryCodes[i]=idToCountry.get(i).get("Ccode");
				countryNames[i]=idToCountry.get(i).get("Cname");
			}
			prefCountry.setEntries(countryNames);
			prefCountry.setEntryValues(countryCodes);
			prefCountry.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Choosing the code already shown in the summary returns false. The value is
					// then not stored and the city list is kept; for example, a summary of "FR"
					// and a new value of "FR" skips the rebuild. Any other code rebuilds the city
					// list, using names as both entries and values, and clears the saved city to
					// "" because it belonged to the old country.
					if (preference.getSummary()!=null && preference.getSummary().equals(newValue.toString())) {
                        return false;
                    } else {
                        preference.setSummary(newValue.toString());
                        //NEW CITIES must be replaced
                        ListPreference lpCity = (ListPreference) findPreference("home_city");
                        String cityNames[] = TravelerUtils.getCityNames(newValue.toString());
                        lpCity.setEntries(cityNames);
                        lpCity.setEntryValues(cityNames);
                        lpCity.setSummary("");
                        lpCity.setValue("");
                        return true;
					}
					}
			});

			ListPreference lpCity=(ListPreference) findPreference("home_city");
			lpCity.setSummary(lpCity.getValue());
			//Initiate city list
			String cityNames[] = {};
			// getEntry is null when the stored code matches none of the loaded codes, for example
			// before any country is chosen. In that case the city list stays empty.
			if(prefCountry.getEntry()!=null) {  // city list must have entries of the selected country
				cityNames = TravelerUtils.getCityNames(prefCountry.getValue());
			}
			lpCity.setEntries(cityNames);
			lpCity.setEntryValues(cityNames);
			lpCity.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// City entries and values are the same names, so the raw value can serve as
					// the summary.
					preference.setSummary(newValue.toString());
					return true;
				}
			});
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), actSettings.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}



	}

	/**
	 * Background picker
	 */
	public static class BackgroundFragment extends PreferenceFragment {
		public final static int defaultMode = 0;

		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_background);
			setHasOptionsMenu(true);

			bindSummary(findPreference("pref_background"));
			ListPreference lpBackground = (ListPreference) findPreference("pref_background");
			lpBackground.setEntries(R.array.backgroundsName);
			lpBackground.setEntryValues(R.array.backgrounds);
			// bindSummary ran before the entries were loaded from the arrays. Once they exist, the
			// summary is reset to the entry for the stored value.
			lpBackground.setSummary(lpBackground.getEntry());
			// Replaces the shared summary listener installed by bindSummary.
			lpBackground.setOnPreferenceChangeListener(EntryValueSummaryListener.instance);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id=item.getItemId();

			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), actSettings.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	public static class pfVision extends PreferenceFragment {
		public final static int defaultMode = 0;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_trv_view);
			setHasOptionsMenu(true);

			bindSummary(findPreference("pref_background"));
			ListPreference lpBackground = (ListPreference) findPreference("pref_background");
			lpBackground.setEntries(R.array.backgroundsName);
			lpBackground.setEntryValues(R.array.backgrounds);
			lpBackground.setSummary(lpBackground.getEntry());
			// The setup matches the background fragment on a different preference XML; only the
			// change listener installed last differs.
			lpBackground.setOnPreferenceChangeListener(PfVisionSummaryListener.instance);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id=item.getItemId();

			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), actSettings.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
