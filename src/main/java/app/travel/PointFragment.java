package app.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.di.ComponentRegistry;
import app.store.EventStore;
import app.store.StoreComponent;

import java.util.HashMap;
import java.util.TimeZone;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

/**
 * Form fragment for one travel point: builds rows from the form, links the country and place
 * spinners, and shows the UTC offset of the point's time zone.
 */
public class PointFragment extends Fragment implements ValueProvider {

    public RowTable form;
    public Coordinate state;
    public TextView gmtOffsetView;
    public String countryCode;
    public String place;
    public String timeZoneId;
    public int pendingLoads;
    public int completedLoads;

    public boolean autoUpdate = false;

    public io.reactivex.disposables.Disposable subscription;

    public EventStore repository;

    /**
     * This should be run after all spinners have published data and so the fragment
     * is fully populated (height stabilized).
     *
     * Scrolls the enclosing ScrollView towards the fragment's view.
     */
    public static void scrollToFocused(PointFragment pf){
        // Get the scroll view if we have one.
        View focus;
        // Holds the largest top offset seen below the ScrollView, not a sum of offsets.
        int maxTop = 0;
        boolean haveScrollView = false;
        ScrollView scroller = null;
        for( focus = pf.getView();
                (focus != null) && (!haveScrollView);
                focus = (focus.getParent() instanceof View) ? ((View )focus.getParent()) : null ) {
            // Only an exact ScrollView matches. A subclass is treated as an ordinary view and its
            // top is counted.
            if (ScrollView.class == focus.getClass()) {
                haveScrollView = true;
                scroller = (ScrollView) focus;
            }
            else{
                if ( maxTop < focus.getTop() )
                    maxTop = focus.getTop();
            }
        }
        if (haveScrollView){
            // Keeps two thirds of the offset, rounded with integer division: 300 gives 200, and
            // 301 gives 201.
            maxTop -= maxTop/3;
            // Scroll the ScrollView from a separate thread.
            Thread bkg = new Thread (new ScrollPostRunnable(scroller, maxTop));
            bkg.start();
        }
    }

    /**
     * Set the timezone fields.
     */
    public final void updateTimeZone(String newCountry, String newPlace) {

        // Ignore null, empty or no actual change.
        if ((newCountry == null)
                || (newPlace == null)
                || ((newCountry.equals(countryCode)) && newPlace.equals(place))
                || newPlace.isEmpty()){
            return;
        }

        // Find the timezone.
        if(autoUpdate) {
            // The zone is recomputed and written to the point only while the flag is set.
            // Otherwise this call keeps the current timeZoneId and sets the flag, so later changes
            // recompute it.
            timeZoneId = TravelerUtils.findCityTimezone(newCountry, newPlace);
            state.timezone = timeZoneId;
        }else{
            autoUpdate = true;
        }

        // And show it.
        TimeZone tz = TimeZone.getTimeZone(TravelerUtils.getTimezone(timeZoneId));
        // The raw offset ignores daylight saving. TimeZone.getTimeZone falls back to GMT for an
        // unrecognized ID.
        gmtOffsetView.setText(formatUtcOffset(tz.getRawOffset()));

        // Pass the zone to the date/time field.
        FormField f = form.rows[form.indexOfField("DateTime")];
        ((DateTimeFragment)f.widget).timeZone = TimeZone.getTimeZone(TravelerUtils.getTimezone(timeZoneId));

        // Refresh for future.
        countryCode = newCountry;
        // These are stored only after an accepted update, so the guard at the top compares against
        // the last values applied.
        place = newPlace;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instantiate the point.
        state = new Coordinate();
        // Create the form.
        Bundle h = getArguments();
        // Both values come from the fragment's argument bundle under the keys "sType" and "d4Ref".
        int sType = h.getInt("sType");
        int pointRef = h.getInt("d4Ref");
        // A new point selects its time zone and city automatically.
        if ( pointRef <= 0)
            autoUpdate = true;
        // buildDataPoint fills state, so state.timezone is read only after this call.
        form = Traveler.buildDataPoint(sType, pointRef, state);
        // Get the time zone configured for the point (if any).
        if (state.timezone != null) {
            // If the stored zone is empty, the flag is set so the first place selection computes a
            // zone. If it is null, neither field changes.
            if ( (state.timezone != null) && (! state.timezone.isEmpty()))
                timeZoneId = state.timezone;
            else
                autoUpdate = true;
        }

        setRetainInstance(true);

        ComponentRegistry.init();
        StoreComponent storeComponent = ComponentRegistry.getInstance().getComponent();
        storeComponent.pointFragmentInjector.injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        View mForm
                = inflater.inflate(R.layout.d4_point, container, false);

        // The host activity.
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) this.getActivity();

        // Add form elements to the layout.
        TableLayout tl
                = (TableLayout)mForm.findViewById(R.id.tl4dFragment);
        int sType = getArguments().getInt("sType");
        // Rows skipped by the filter get no table row and no listener. They are also not counted
        // in pendingLoads.
        for (int i = 0; i < form.rows.length; i ++) {
            // In the "d4Coord_in" fragment of step types 6 and 7 only rows of type 8 are shown.
            if (this.getTag().equals("d4Coord_in")
                    && ( syveno.com.traveler.ViewComponent.Typs.FieldType.of( form.rows[i].type ).code != 8)
                    && ((sType == 6)
                        || (sType == 7) )) {
                continue;
            } else {
                // On a restore, the DateTime row is not filled from the form value, so its
                // restored state stands.
                boolean fillValue = (bundle == null) || !form.rows[i].type.equals(
                        "DateTime");
                TableRow tr = Traveler.createTableRow(form.rows[i], sType, -1, activity,
                        fillValue, this.getTag());

                // Update the field if creating afresh
                if ((syveno.com.traveler.ViewComponent.Typs.FieldType.of(form.rows[i].type).code == 8)
                        && (bundle == null)) {
                    // Show the time in the configured time zone after setting it.
                    DateTimeFragment df = (DateTimeFragment) form.rows[i].widget;
                    TimeZone tz = TimeZone.getTimeZone(TravelerUtils.getTimezone(timeZoneId));
                    // The stored value is parsed as epoch milliseconds. A non-numeric value throws
                    // NumberFormatException.
                    if ((form.rows[i].value != null) && !form.rows[i].value.isEmpty()) {
                        // If there is a saved time value, retrieve it.
                        df.setTimeMillis(Long.valueOf(form.rows[i].value), tz);
                        // Keep the stored time rather than predicting one.
                        df.getArguments().putBoolean("DontPredict", true);
                    }else{
                        // Otherwise just set the time zone.
                        df.timeZone = tz;
                    }
                }

                // Listen for country selections.
                if ((syveno.com.traveler.ViewComponent.Typs.FieldType.of(form.rows[i].type).code == 6)
                        && form.rows[i].name.equals("Country")) {
                    // pendingLoads is shared by both spinners. With both present, the first two
                    // selection events from either spinner are absorbed, and only later ones
                    // scroll.
                    pendingLoads++;
                    ((LocationSpinner) form.rows[i].widget).setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    LocationSpinner thisSpinner = (LocationSpinner) adapterView;
                                    // Update the local member
                                    HashMap<String, String> placeMap = (HashMap<String, String>)
                                            adapterView.getItemAtPosition(i);
                                    String countryCode = placeMap.get("Ccode");
                                    // The field is set before updateTimeZone is called. Its
                                    // equality guard therefore sees a change only when the place
                                    // differs.
                                    PointFragment.this.countryCode = countryCode;
                                    // Store the code in the country row.
                                    for (int j = 0; j < form.rows.length; j++) {
                                        // The row is matched by widget identity, and the first
                                        // match wins.
                                        if (form.rows[j].widget == thisSpinner) {
                                            form.rows[j].value = countryCode;
                                            break;
                                        }
                                    }

                                    // Reload the place spinner for the selected country.
                                    int rowPlace = form.indexOfField("Place");
                                    // The place query takes the country code as its first
                                    // argument, so queryArgs must have at least one slot.
                                    form.rows[rowPlace].queryArgs[0] = countryCode;
                                    LocationSpinner placeSpinner
                                            = (LocationSpinner) form.rows[rowPlace].widget;
                                    RowAdapter aa = (RowAdapter) placeSpinner.getAdapter();
                                    aa.reload(form.rows[rowPlace].query, form.rows[rowPlace].queryArgs);
                                    // Select the remembered city of the country, or else the first place.
                                    if(autoUpdate){
                                        // Make sure the saved home location is loaded.
                                        HomeLocation.getInstance();
                                        // Get the saved city or ""
                                        String saveCity;
                                        if (HomeLocation.homeCities.containsKey(countryCode))
                                            saveCity = HomeLocation.homeCities.get(countryCode);
                                        else
                                            saveCity = "";
                                        // Select by matching it, if we have one.
                                        if (saveCity.equals("") || placeSpinner.selectByValue(saveCity,
                                                    form.rows[rowPlace].keyField) == placeSpinner.getCount()) {
                                            // If the reloaded list is empty, saveCity stays empty
                                            // and the updateTimeZone call below returns early.
                                            placeSpinner.setSelection(0);
                                            if (placeSpinner.getSelectedItem() != null)
                                                saveCity = ((HashMap) placeSpinner.getSelectedItem()).get("asciiname").toString();
                                            // This is set directly because setSelection does not
                                            // record a value for getCurVal.
                                            placeSpinner.selectedValue = saveCity;
                                        }
                                        // Resync.
                                        form.rows[rowPlace].value = saveCity;
                                        updateTimeZone(countryCode, saveCity);
                                    }
                                    // Only scroll once the initial selection events have been counted.
                                    if (pendingLoads > completedLoads) {
                                        completedLoads++;
                                        return;
                                    }
                                    scrollToFocused(PointFragment.this);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            }
                    );
                }

                // Listen for place selections to update the time zone.
                if ((syveno.com.traveler.ViewComponent.Typs.FieldType.of(form.rows[i].type).code == 6)
                        && form.rows[i].name.equals("Place")) {
                    pendingLoads++;
                    ((LocationSpinner) form.rows[i].widget).setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Put the selected name into the form.
                                    HashMap<String, String> placeMap = (HashMap<String, String>)
                                            adapterView.getItemAtPosition(i);
                                    // The "asciiname" key holds the place name used for zone
                                    // lookup and home-city matching.
                                    String place = placeMap.get("asciiname");
                                    int rowPlace = form.indexOfField("Place");
                                    form.rows[rowPlace].value = place;

                                    // Update the time zone display.
                                    updateTimeZone(countryCode, place);

                                    // Remember the selected place for the country.
                                    HomeLocation.getInstance();
                                    // Every place selection becomes the remembered city for the
                                    // country, in memory only.
                                    if ((countryCode != null) && (place != null))
                                        HomeLocation.homeCities.put(countryCode, place);

                                    // Copy the district into its field.
                                    place = placeMap.get("place");
                                    // The "place" key of the item holds the district, which is
                                    // copied only when non-empty.
                                    if ( (place != null) && !place.isEmpty()) {
                                        int iDistr = form.indexOfField("Distr");
                                        EditText edDistr = (EditText) form.rows[iDistr].widget;
                                        // The widget is null when the district row was not
                                        // created.
                                        if (edDistr != null)
                                            edDistr.setText( place );
                                    }

                                    // Only scroll once the initial selection events have been counted.
                                    if (pendingLoads > completedLoads) {
                                        completedLoads++;
                                        return;
                                    }
                                    scrollToFocused(PointFragment.this);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            }
                    );
                }
                // Add the row to the table layout.
                tl.addView(tr);

                // If we just added the place row, add the time difference.
                if (form.rows[i].name.equals("Place")) {
                    // With attachToRoot true, inflate returns the table itself, so the lookup
                    // below searches the whole table. The offset view goes right after the Place
                    // row.
                    View mGmtOffset = inflater.inflate(R.layout.gmt_offset_tv, tl, true);
                    gmtOffsetView =
                            (TextView)mGmtOffset.findViewById(R.id.gmt_offset_tview);
                    // Initialize from the saved bundle if possible, or compute.
                    String tod;
                    // A missing "GMToff" entry restores as an empty string.
                    if(bundle != null)
                        tod = bundle.getString(
                                "GMToff", "");
                    else{
                        TimeZone tz = TimeZone.getTimeZone(TravelerUtils.getTimezone(timeZoneId));
                        tod = formatUtcOffset(tz.getRawOffset());
                    }
                    gmtOffsetView.setText(tod);
                }
            }
        }

        // Select the saved home country if no country is selected yet.
        int rowCountry = form.indexOfField("Country");
        // This is null when the filter skipped the country row.
        LocationSpinner spinner = (LocationSpinner) form.rows[rowCountry].widget;
        // An empty getCurVal means no selection by value has been made yet.
        if ( (spinner != null) && spinner.getCurVal().isEmpty()) {
            // Get the saved home country or "" if not set up yet.
            HomeLocation.getInstance();
            String saveCountry = (HomeLocation.homeCountry == null) ? "" : HomeLocation.homeCountry;
            // Select by matching it, if we have one.
            spinner.selectByValue(saveCountry, form.rows[rowCountry].keyField);
        }
        // After a restore, the next time zone update keeps the stored zone.
        if (bundle != null)
            autoUpdate = false;

        return mForm;
    }

    /**
     * Copies the widget values into the form.
     *
     * @return the form
     */
    @Override
    public Object getVal() {
        // Type-6 rows are skipped because their values are written by the spinner listeners.
        // LocationSpinner.getVal returns the widget itself, not a value.
        for (int i = 0; i < form.rows.length; i ++) {
            if (syveno.com.traveler.ViewComponent.Typs.FieldType.of(form.rows[ i]
                    .type).code != 6)
                if (form.rows[ i].widget != null)
                    form.rows[i].value = form.rows[ i].widget
                            .getVal().toString();
        }
        // The same form is returned, with its row values updated in place.
        return form;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drop the offset view, which goes away with the fragment's view.
        gmtOffsetView = null;
        // The views the events update are gone too; onResume subscribes again.
        if (subscription != null) subscription.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a new subscription is required.
        if (subscription == null || subscription.isDisposed()) {
            subscription = repository.events
                    .subscribe(new PlaceSpinnerListener(this));
        }
    }

    /**
     * For preserving the GMT difference box value.
     *
     * @param outState The bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        // With no offset view, nothing is stored and the restore falls back to an empty string.
        View mGmtOffset = this.getView().findViewById(R.id.gmt_offset_tview);
        if (mGmtOffset != null) {

            String tod = ((TextView) mGmtOffset).getText().toString();
            outState.putString("GMToff", tod);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Formats an offset as "UTC" plus hours, with minutes after a dot when present. For example,
     * 19800000 ms is 330 min, giving "UTC+5.30". -12600000 ms gives "UTC-3.30", and 0 gives
     * "UTC0".
     */
    public final String formatUtcOffset(int msOffset){

        // Offset in minutes.
        int mtzoffsetVal = msOffset / 60000;
        int hrsmins = Math.abs(mtzoffsetVal % 60);
        String addme = (hrsmins > 0) ? Integer.toString(mtzoffsetVal / 60)
                + "." + hrsmins
                : Integer.toString(mtzoffsetVal / 60);
        // A plus sign is added only for positive offsets. Negative hours carry their own minus
        // sign from the division.
        return "UTC" + ((mtzoffsetVal > 0) ? "+" + addme : addme);

    }
}
