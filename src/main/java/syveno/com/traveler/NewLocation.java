/*
 * Activity form for creating or editing a city record. Country and timezone come from two spinners
 * filled from the countries and tz tables, the name and coordinates from text fields, and the
 * coordinates can also be filled in by a converter screen started for a result. Until the user
 * picks a timezone, the country spinner's listener selects a default timezone for the chosen
 * country, and pendingSpinnerUpdates tells those code-driven selections apart from the user's.
 * onClickSave checks the fields in a fixed order, updates or inserts the row, publishes an event
 * carrying the country code, and finishes with the record id as its result.
 */
package syveno.com.traveler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.di.ComponentRegistry;
import app.travel.City;
import app.store.EventStore;
import app.store.StoreComponent;
import app.store.TaggedPair;

import java.util.ArrayList;
import java.util.HashMap;

import syveno.com.actGeoConverter;

public class NewLocation extends AppCompatActivity {

    /**
     * Read from the "LocId" extra; -1 or any other value at or below zero means a new record is
     * being created.
     */
    public long cityId;
    public String countryCode, timezoneId;
    /**
     * Each timezone-spinner callback decrements this counter, and a callback that takes it below
     * zero is treated as the user's own choice.
     */
    public int pendingSpinnerUpdates;  //number of pending updates
    public boolean timezoneChosenByUser;
    /**
     * Set only by member injection in onClickSave, after a row was written.
     */
    public EventStore publisher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_location);

        // The first timezone callback takes the counter from 1 to 0, so it is not taken as the
        // user's choice; a further unexpected callback would reach -1 and set
        // timezoneChosenByUser.
        pendingSpinnerUpdates = 1; //begin with 1 to update spinner for the first time

        // Restoring the flag keeps a recreated form from replacing a timezone the user already
        // picked.
        if (savedInstanceState != null) {
            timezoneChosenByUser = savedInstanceState.getBoolean("userMadeChoiseTZ", false);
        }

        Intent intent = getIntent();
        cityId = intent.getLongExtra("LocId", -1);

        City[] city = null;
        // city stays null for a new record; it is read only in the cityId > 0 block further down.
        if (cityId > 0) {   //existing city record
            city = TravelerUtils.getCities(cityId);
        }

        String[] from = new String[]{"Cname", "Ccode"};
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Each row becomes a map keyed by column name, and "Cname" and "Ccode" fill the two text
        // views of an item.
        TravelerUtils.queryToMaps("SELECT * FROM countries ORDER BY Cname", null, list);
        SimpleAdapter adapterC = new SimpleAdapter(this, list, R.layout.spinner_country_item, from,
                new int[]{R.id.tvCName, R.id.tvCcode});
        Spinner spinner = (Spinner) findViewById(R.id.spCountry);
        spinner.setAdapter(adapterC);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                HashMap<String, String> record = (HashMap<String, String>) adapterView.getSelectedItem();
                countryCode = record.get("Ccode");

                //if user did not choose timezone, then auto update it
                if (!timezoneChosenByUser) {
                    // The result must be non-empty and also present in the timezone adapter before
                    // anything is selected.
                    String def_tz = TravelerUtils.findCityTimezone(countryCode, null);
                    if (!def_tz.isEmpty()) {
                        Spinner spTZ = (Spinner) findViewById(R.id.spTZ);
                        int index = Traveler.indexOfAdapterItem("_id", def_tz,
                                (SimpleAdapter) spTZ.getAdapter());
                        if (index >= 0) {
                            // The counter grows only when the position really changes, because
                            // selecting the current position raises no callback. Example: counter
                            // 0, default at index 5, current 0: it goes to 1, and the callback for
                            // index 5 brings it back to 0, so the flag stays false.
                            if (index != spTZ.getSelectedItemPosition()) pendingSpinnerUpdates++;
                            spTZ.setSelection(index);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        from = new String[]{"timezone"};
        list = new ArrayList<>();
        // "_id" of the chosen row becomes timezoneId and is saved as reftz; the "timezone" column
        // is what the list shows.
        TravelerUtils.queryToMaps("SELECT * FROM tz ORDER BY timezone", null, list);
        SimpleAdapter adapterTZ = new SimpleAdapter(this, list, R.layout.spinner_lo, from,
                new int[]{R.id.tvText});
        spinner = (Spinner) findViewById(R.id.spTZ);
        spinner.setAdapter(adapterTZ);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                HashMap<String, String> record = (HashMap<String, String>) adapterView.getSelectedItem();
                timezoneId = record.get("_id");
                // The pre-decrement matters: the counter is lowered first, and only a result below
                // zero marks a user choice.
                if (--pendingSpinnerUpdates < 0)
                    timezoneChosenByUser = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // For an existing record both spinners are placed on the stored country and timezone,
        // using the index the lookup returns.
        if (cityId > 0) {
            spinner = (Spinner) findViewById(R.id.spCountry);
            int i = Traveler.indexOfAdapterItem("Ccode", city[0].country,
                    (SimpleAdapter) spinner.getAdapter());
            spinner.setSelection(i);

            spinner = (Spinner) findViewById(R.id.spTZ);
            i = Traveler.indexOfAdapterItem("_id", city[0].timezone,
                    (SimpleAdapter) spinner.getAdapter());
            spinner.setSelection(i);

            // Marking the timezone as chosen stops the country listener from replacing the stored
            // timezone with the country default.
            timezoneChosenByUser = true;
            ((EditText) findViewById(R.id.etCity)).setText(city[0].asciiName);
            ((EditText) findViewById(R.id.etLatitude)).setText(city[0].coordinates.latitude);
            ((EditText) findViewById(R.id.etLongitude)).setText(city[0].coordinates.longitude);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key onCreate reads back.
        super.onSaveInstanceState(savedInstanceState);
        // Save the user's current state
        savedInstanceState.putBoolean("userMadeChoiseTZ", timezoneChosenByUser);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 17771 is the request code callCoordConverter passes to startActivityForResult.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 17771)) {
            Bundle res = data.getExtras();
            if (res != null) {
                Location l = res.getParcelable("location");
                if (l != null) {
                    // Only the coordinates the converter recognised (idLAT / idLON) are taken.
                    if (l.getExtras().getBoolean("idLAT")) ((EditText) findViewById(R.id.etLatitude)).setText(
                            actGeoConverter.formatCoordinate(l.getLatitude(), 0));
                    if (l.getExtras().getBoolean("idLON")) ((EditText) findViewById(R.id.etLongitude)).setText(
                            actGeoConverter.formatCoordinate(l.getLongitude(), 0));
                }
            }
        } else {
            // Results for other requests, or results that are not OK, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClickSave(View view) {
        // count works as a pass flag: 1 when all checks pass, 0 otherwise.
        int count = 0;

        City city = new City(
                cityId,
                countryCode,
                ((EditText) findViewById(R.id.etCity)).getText().toString(),
                timezoneId,
                ((EditText) findViewById(R.id.etLatitude)).getText().toString(),
                ((EditText) findViewById(R.id.etLongitude)).getText().toString());

        // A non-null error from the constructor skips every check and leaves count at 0. Otherwise
        // country, name, timezone and coordinates are checked in that order, and the first failure
        // sets the message.
        if (city.error == null) {   //form is filled
            count = 1;
            if (countryCode == null || countryCode.isEmpty()) {
                count = 0;
                city.error = Traveler.appContext.getResources().getString(R.string.country_invalid);
            } else {
                if (city.asciiName == null || city.asciiName.isEmpty()) {
                    count = 0;
                    city.error = Traveler.appContext.getResources().getString(R.string.city_invalid);
                } else {
                    if (timezoneId == null || timezoneId.isEmpty()) {
                        count = 0;
                        city.error = Traveler.appContext.getResources().getString(R.string.tz_invalid);
                    } else {   //checking coordinates
                        if (verifyCoordinates(city.coordinates)) {
                            count = 1;
                            // An empty string here marks a successful check.
                            city.error = "";
                        } else {
                            count = 0;
                            city.error = Traveler.appContext.getResources().getString(R.string.coord_invalid);
                        }
                    }
                }
            }
        }
        // Covers both constructor errors and failed field checks; nothing is written in either
        // case.
        if (count == 0) {
            // Shows the form-level message, and the coordinate-level one when the coordinates
            // were checked.
            Toast.makeText(this, city.error + (city.coordinates.error != null ? ". " + city.coordinates.error : ""), Toast.LENGTH_LONG).show();
            return;
        }

        //prepare and save record
        ContentValues values = new ContentValues(1);
        // Column names of the cities table; the timezone id goes into reftz.
        values.put("asciiname", city.asciiName);
        values.put("latitude", city.coordinates.latitude);
        values.put("longitude", city.coordinates.longitude);
        values.put("country", city.country);
        values.put("reftz", city.timezone);

        // Called before TravelerUtils.locationsDb is used below; its return value is not used.
        TravelerUtils.getLocationsDb();
        long newId = -1;
        // An update counts as success only when exactly one row changed; otherwise newId stays -1.
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        if (city.id > 0) {  //update existing record
            if (TravelerUtils.locationsDb.update("cities", values, "_id=" + city.id, null) == 1) {
                newId = city.id;
            }
        } else {      //add new record
            newId = TravelerUtils.locationsDb.insert("cities", null, values);
        }

        if (newId > 0) {
            // Injection fills publisher, which the next step uses.
            ComponentRegistry.init();
            ComponentRegistry.getInstance().getComponent().locationInjector.injectMembers(this);

            //notify subscribers, passing the country code
            publisher.events.onNext(new TaggedPair<>(21, null, countryCode));

        }

        //finish this activity returning new or updated record ID
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LocId", newId);
        int res = Activity.RESULT_OK;
        // Any id at or below zero is reported as RESULT_CANCELED, but the "LocId" extra is still
        // attached.
        if (newId <= 0) {
            res = Activity.RESULT_CANCELED;
        }
        setResult(res, returnIntent);
        finish();
    }

    /**
     * Checks latitude and longitude; stores the error message, or "" when valid, in the coordinates.
     */
    private static boolean verifyCoordinates(City.Coordinates coord) {
        // A message already held in coord.error makes the check fail at once and keeps that
        // message.
        if (coord.error != null) {
            return false;
        }
        float latitude;
        try {
            // Text such as "45.5" parses; text such as "" or "abc" throws NumberFormatException
            // and stores the latitude message.
            latitude = Float.parseFloat(coord.latitude);
        } catch (NumberFormatException e) {
            coord.error = Traveler.appContext.getResources().getString(R.string.latitude_invalid);
            return false;
        }
        float longitude;
        try {
            longitude = Float.parseFloat(coord.longitude);
        } catch (NumberFormatException e) {
            coord.error = Traveler.appContext.getResources().getString(R.string.longitude_invalid);
            return false;
        }
        // The bounds are inclusive: 90 and -180 pass, while 90.1 fails. Latitude is tested first,
        // so when both values are out of range only the latitude message is stored.
        if (latitude > 90 || latitude < -90) {
            coord.error = Traveler.appContext.getResources().getString(R.string.latitude_too_big);
            return false;
        } else if (longitude > 180 || longitude < -180) {
            coord.error = Traveler.appContext.getResources().getString(R.string.longitude_too_big);
            return false;
        }
        coord.error = "";
        return true;
    }


    /**
     * Opens the coordinate converter, passing the entered coordinates if any.
     *
     * @param view
     */
    public void callCoordConverter(View view) {
        Intent intent = new Intent(this, actGeoConverter.class);
        String latitude = ((EditText) findViewById(R.id.etLatitude)).getText().toString();
        String longitude = ((EditText) findViewById(R.id.etLongitude)).getText().toString();
        // Extras are added only when at least one field has text; with both fields empty the
        // converter opens with none.
        if (!latitude.isEmpty() || !longitude.isEmpty()) {
            intent.putExtra("Type", 0);
            intent.putExtra("Latitude", latitude);
            intent.putExtra("Longitude", longitude);
        }
        // The result comes back through onActivityResult, which matches this request code.
        startActivityForResult(intent, 17771);
    }

}
