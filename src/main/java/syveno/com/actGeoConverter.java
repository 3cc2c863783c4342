/*
 * Lets the user enter a latitude and longitude in one of three text formats (decimal degrees,
 * degrees-minutes, degrees-minutes-seconds), parses the first filled field of each row into a
 * shared Location, and fills the other fields with the same value in their formats. The location
 * field is the shared state: onCreate seeds the form from the launching intent, the menu fills it
 * from the device's cached or fresh position, and the Convert button and the back key parse the
 * form into it. The back key also returns the location to the caller as the activity result. A
 * fresh position needs a permission request first; once permissions are granted,
 * onRequestPermissionsResult asks for single updates, which arrive in onLocationChanged and are
 * shown through applyLocation.
 */
package syveno.com;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class actGeoConverter extends AppCompatActivity implements View.OnClickListener,
                                                          ActivityCompat.OnRequestPermissionsResultCallback,
                                                          LocationListener {
    /**
     * Latitude fields in the order decimal degrees, degrees-minutes, degrees-minutes-seconds;
     * position i means the same format in every array of this class.
     */
    public static final int[] latitudeIds = {
            R.id.etDddLat,
            R.id.etDmmLat,
            R.id.etDmsLat
    };
    public static final int[] longitudeIds = {
            R.id.etDddLon,
            R.id.etDmmLon,
            R.id.etDmsLon
    };

    // Indices of these constants correspond to indices of id-constants above.
    public static final int[] formatIndices = {
            Location.FORMAT_DEGREES,
            Location.FORMAT_MINUTES,
            Location.FORMAT_SECONDS
    };

    // -------------------------------------------------------------------------------------
    // All form fields
    public final EditText[] latitudeFields = new EditText[latitudeIds.length];
    /**
     * Both field arrays are filled in onCreate from the id arrays, so each holds three EditTexts
     * in format order.
     */
    public final EditText[] longitudeFields = new EditText[longitudeIds.length];
    /**
     * Holds the most recently parsed or received coordinates; setFirstFilledCoordinate writes into
     * it and onBackPressed returns it to the caller.
     */
    public Location location;   // current location
    public int defaultColor;    // normal fields color
    /**
     * Zero means not loaded yet; onClick reads the color resource on first use and caches it here.
     */
    public int highlightColor;  // color of field where coordinates were recognized

    // -------------------------------------------------------------------------------------
    // Main life-cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_geo_converter);

        // setContentView(...) have actual views, can assign object attributes
        for (int i = 0; i < latitudeIds.length; i++)
            latitudeFields[i] = findViewById(latitudeIds[i]);
        for (int i = 0; i < longitudeIds.length; i++)
            longitudeFields[i] = findViewById(longitudeIds[i]);

        // Auxiliary data is empty when app is started but not yet killed
        if (savedInstanceState == null) {

            // Save default field's color to restore this later (after highlighting)
            defaultColor = latitudeFields[0].getCurrentTextColor();
            // A new Location with no fix; its latitude and longitude stay zero until a field is
            // parsed or an update arrives.
            location = new Location("Traveler");
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                // "Type" picks the format row that receives the passed strings; getInt yields 0
                // when the key is absent, so the decimal-degree fields are used by default.
                int fmtIndex = arguments.getInt("Type");
                // An out-of-range index leaves every field empty instead of indexing past the
                // arrays.
                if (fmtIndex < formatIndices.length && fmtIndex >= 0) {
                    String lat = arguments.getString("Latitude");
                    if (lat != null && !lat.isEmpty()) {
                        latitudeFields[fmtIndex].setText(lat);
                    }
                    String lon = arguments.getString("Longitude");
                    if (lon != null && !lon.isEmpty()) {
                        longitudeFields[fmtIndex].setText(lon);
                    }
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On recreation onCreate skips its setup block, so the location and the default color are
        // read back here from what onSaveInstanceState stored.
        location = savedInstanceState.getParcelable("location");
        defaultColor = savedInstanceState.getInt("commonColor");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("location", location);
        outState.putInt("commonColor", defaultColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_geo_converter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasCoordinates = false;

        switch (item.getItemId()) {

            // A cached fix is shown at once if it passes the checks below, and permissions are
            // requested in either case so that a fresh single update can replace it.
            case R.id.miGetCoordinate:
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                Location currLoc = null;
                if (lm != null) {

                    // Prefer GPS_PROVIDER
                    if (ContextCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            currLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    // if GPS_PROVIDER not exists or can't provides location try NETWORK_PROVIDER.
                    if (currLoc == null && ContextCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            currLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    // Check quality of cached coordinates
                    if (currLoc != null) {
                        long Time = System.currentTimeMillis();
                        // The fix is refused when its speed in m/s, truncated to a whole number,
                        // times its age in whole seconds exceeds 250, meaning the device may have
                        // moved more than 250 m since. For example, 5 m/s and an age of 60 s give
                        // 300, so the fix is refused; a fix with speed 0 always passes.
                        boolean speedOk = currLoc.getSpeed() > 0 &&
                                (((long) currLoc.getSpeed()) * ((Time - currLoc.getTime()) / 1000L) > 250L) ? false : true;
                        // The fix counts as recent only if it is younger than 180000 ms, which is
                        // three minutes.
                        boolean isRecent = (currLoc.getTime() + 180000L) > Time ? true : false;
                        hasCoordinates = isRecent && speedOk ? true : false;
                    }
                }

                if (hasCoordinates) applyLocation(currLoc);

                // Request permissions; a fresh location is requested once they are granted
                try {
                    // A result of -1 means there is no LocationManager or neither provider exists,
                    // so the "not available" toast is shown. Otherwise the progress bar is shown
                    // later from onRequestPermissionsResult.
                    if (requestLocationPermissions() == -1) showLocationStatus(-1);
                } catch (Exception ex) {
                    // Failures are only logged, and the item still counts as handled.
                    Log.d("Traveler", getClass().getSimpleName() + " Exeption: " + ex);
                } break;
            case R.id.miClearForm:
                clearFields();
                // reset also clears the coordinates and extras of the shared Location, not just
                // the form.
                location.reset();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Update UI:
    public final void applyLocation(@NonNull Location currLoc) {
        // Hides the progress bar that was shown while an update was pending.
        findViewById(R.id.pbGetCoordinates).setVisibility(View.GONE);
        clearFields();
        // The received object replaces the shared Location, so its provider, time and extras go
        // along into the result built by onBackPressed.
        location = currLoc;
        double latitude = currLoc.getLatitude();  // DD.dddddd
        // Only the decimal-degree fields are filled; the other formats stay empty until Convert is
        // pressed.
        latitudeFields[0].setText(formatCoordinate(latitude, formatIndices[0]));
        double longitude = currLoc.getLongitude();
        longitudeFields[0].setText(formatCoordinate(longitude, formatIndices[0]));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Remove Location updates, otherwise listener become will forever alive in memory.
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Single updates requested in onRequestPermissionsResult may still be pending;
            // removing them stops callbacks into the destroyed activity. Security and argument
            // errors here are ignored.
            if (lm != null) lm.removeUpdates(this);
        } catch (SecurityException | IllegalArgumentException ignored) { }
    }

    @Override
    public void onBackPressed() {
        // FORMAT_MINUTES and FORMAT_SECONDS only tell setFirstFilledCoordinate whether to set
        // latitude or longitude; they do not describe the text format.
        int indexLat = setFirstFilledCoordinate(latitudeFields, Location.FORMAT_MINUTES);
        int indexLon = setFirstFilledCoordinate(longitudeFields, Location.FORMAT_SECONDS);

        // User should recognize coordinates
        if (indexLat < 0 && indexLon < 0) {

            // When neither row holds parseable text, the caller gets a cancel with no data.
            setResult(RESULT_CANCELED, null);

        } else {
            Bundle resultExtras = new Bundle();    // What kind coordinates was returned

            // These flags tell the caller which of the two coordinates were parsed; the other
            // coordinate keeps whatever value the Location already had.
            if (indexLat >= 0) resultExtras.putBoolean("idLAT", true);
            if (indexLon >= 0) resultExtras.putBoolean("idLON", true);

            // setExtras replaces any extras the Location already carried, such as those of a
            // received fix.
            location.setExtras(resultExtras);

            Intent result = new Intent();
            result.putExtra("location", location);
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btConvert) return;

        /// Convert and show values in all fields -----------------------------------------------
        int indexLat = setFirstFilledCoordinate(latitudeFields, Location.FORMAT_MINUTES);
        // Longitude is parsed only after latitude succeeds, and any failure falls through to the
        // toast at the end. Latitude may already be written into location when longitude fails.
        if (indexLat >= 0) {
            int indexLon = setFirstFilledCoordinate(longitudeFields, Location.FORMAT_SECONDS);
            if (indexLon >= 0) {

                // Render converted values
                for (int i = 0; i < latitudeFields.length; i++) {
                    // The field the value came from keeps the user's text and is only recolored,
                    // and every other field is overwritten. For example, "12:30" typed in the
                    // minutes field sets latitude 12.5, and the decimal-degree field then shows
                    // 12.5.
                    if (i == indexLat) {
                        final EditText element = latitudeFields[i];
                        if (highlightColor == 0)
                            highlightColor = Traveler.getColorCompat(this, R.color.geo_converter_highlight);
                        element.setTextColor(highlightColor);
                    } else {
                        latitudeFields[i].setText(
                                formatCoordinate(location.getLatitude(), formatIndices[i]));
                    }
                }
                for (int i = 0; i < longitudeFields.length; i++) {
                    if (i == indexLon) {
                        final EditText element = longitudeFields[i];
                        if (highlightColor == 0)
                            highlightColor = Traveler.getColorCompat(this, R.color.geo_converter_highlight);
                        element.setTextColor(highlightColor);
                    } else {
                        longitudeFields[i].setText(
                                formatCoordinate(location.getLongitude(), formatIndices[i]));
                    }
                }
                return;
            }
        }
        // Reached when either row has no parseable text.
        Toast.makeText(this, R.string.geo_coord_conv_false, Toast.LENGTH_SHORT).show();
    }

    // Formats a coordinate in the given Location format, always with '.' as decimal separator.
    public static String formatCoordinate(double value, int type) {
        // Location.convert formats with the default locale's decimal separator, which can be a
        // comma, while Location.convert(String) expects a '.', so commas are replaced to keep the
        // output parseable again.
        String str = Location.convert(value, type);
        str = str.replace(',', '.');
        return str;
    }

    public final void clearFields() {
        for (EditText element : latitudeFields) {
            element.setText("");
            // Restores the saved color, which removes the highlight set by an earlier Convert.
            element.setTextColor(defaultColor);
        }
        for (EditText element : longitudeFields) {
            element.setText("");
            element.setTextColor(defaultColor);
        }
    }

    // Supports parsing of various coordinates forms.
    // return:
    //  index >=0: Coordinates exists and converted
    //  index < 0: Cant bring coordinate to DEGREES format.
    public final int setFirstFilledCoordinate(EditText[] fields, int type) {

        // The search stops at the first non-empty field, so lower formats win: with text in both
        // the degrees and minutes fields, only the degrees text is parsed.
        if (fields != null) {
            double num;
            for (int i = 0; i < fields.length; i++) {
                EditText element = fields[i];
                String val = element.getText().toString();    // this returns clone of original string.
                if (!val.isEmpty()) {
                    try {
                        // Location.convert(String) accepts "DDD.ddd", "DDD:MM.mmm" or
                        // "DDD:MM:SS.sss" and throws IllegalArgumentException for text it cannot
                        // parse.
                        num = Location.convert(val);
                        // Formatting throws IllegalArgumentException for values below -180, above
                        // 180 or NaN, so this call rejects them even though its result is
                        // discarded.
                        Location.convert(num, Location.FORMAT_DEGREES);  // validates the range
                    } catch (IllegalArgumentException ex) {
                        // A filled but invalid field ends the search, and later fields are not
                        // tried.
                        return -1;
                    }
                    // type only chooses which coordinate of the shared location is set.
                    if (type == Location.FORMAT_MINUTES) location.setLatitude(num);
                    else   /* TYPE == Location.FORMAT_SECONDS */ location.setLongitude(num);
                    return i;
                }
            }
        }
        // Also reached for a null array or when every field is empty.
        return -1;
    }

    // Shows a message when location is unavailable, or the progress bar while an update is pending.
    public final void showLocationStatus(int f) {
        // f comes from requestLocationPermissions or onRequestPermissionsResult: -1 shows the
        // toast, a positive value shows the progress bar, and 0 does nothing.
        if (f == -1) Toast.makeText(this, R.string.geo_coord_na, Toast.LENGTH_LONG).show();
        if (f >   0) findViewById(R.id.pbGetCoordinates).setVisibility(View.VISIBLE);
    }

    // -------------------------------------------------------------------------------------
    // Runtime permissions must be requested explicitly.
    private static final int LOCATION_REQUEST = 9779;
    /**
     * Returns 2 when a GPS provider exists, whether or not a network provider does, 1 when only
     * the network provider exists, and -1 when neither exists or there is no LocationManager. The
     * answer to the request arrives later in onRequestPermissionsResult.
     */
    public final int requestLocationPermissions() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm != null) {
            int f = 0;
            ArrayList requestPermission = new ArrayList(2);
            if (lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                requestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                f = 1;
            }
            if (lm.getProvider(LocationManager.GPS_PROVIDER) != null) {
                requestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                f = 2;
            }
            if (!requestPermission.isEmpty()) {
                String[] perm = new String[requestPermission.size()];
                requestPermission.toArray(perm);
                // LOCATION_REQUEST lets onRequestPermissionsResult recognize this request.
                ActivityCompat.requestPermissions(this, perm, LOCATION_REQUEST);
                return f;
            }
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // f is set to 2 for a started GPS update and increased by 1 for a network update. With the
        // request order coarse then fine, both granted ends at 2, only coarse at 1, only fine at
        // 2, and none at 0, which shows nothing.
        int f = 0;
        if (requestCode == LOCATION_REQUEST) {
            // An empty result array means the request was interrupted, and this is treated like a
            // refusal.
            if (grantResults.length > 0) {
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) continue;

                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    try {
                        // A null looper makes the update arrive on the calling thread's looper,
                        // here the main thread, in onLocationChanged.
                        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                        f = 2;
                    } catch (SecurityException | IllegalArgumentException ex) {
                        Log.d("Traveler", "GPS_PROVIDER: " + ex);
                    }
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    try {
                        lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                        f++;
                    } catch (SecurityException | IllegalArgumentException ex) {
                        Log.d("Traveler", "NETWORK_PROVIDER: " + ex);
                    }
                }
            } else {
                Log.i("Traveler", "Permissions for resolving of location was not granted.");
                // -1 makes showLocationStatus show the "not available" toast.
                f = -1;
            }
            showLocationStatus(f);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each arriving update overwrites the form, so when both providers answer, the later one
        // is shown.
        applyLocation(location);
    }

    // Don't render interest in providers statuses
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * Provider enable and disable events are ignored as well.
     */
    @Override
    public void onProviderEnabled(String provider) { }
    @Override
    public void onProviderDisabled(String provider) { }
}
