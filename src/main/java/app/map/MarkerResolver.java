/*
 * Maps a Timeline.Item to a Pair of MarkerOptions and the item. First it loads the item's travel
 * segment and builds a data row for the chosen endpoint. Then it writes the formatted address into
 * LocationHelper.currentAddress and resolves a coordinate, through PointCache or a synchronous,
 * retried geocode. When a coordinate is found, it draws a type-tinted pin icon and fills in the
 * options. When no coordinate is found, the options are null.
 */
package app.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Pair;

import app.travel.Coordinate;
import app.travel.RowTable;
import app.travel.TravelSegment;
import app.timeline.Timeline;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public final class MarkerResolver implements Function
{
    public final LocationHelper helper;

    public MarkerResolver(LocationHelper   helper)
    {
        this.helper = helper;
    }

    @Override
    public final Object apply(Object o)
    {
        final LocationHelper    h = helper;
        final Timeline.Item     item = (Timeline.Item) o;
        final TravelSegment     segment;
        final long              coord;
        final Coordinate        place;

        // Only the first segment returned for this single id is used.
        segment = TravelerUtils.getStepsByIds(new long[]{item.id})[0];

        place = new Coordinate();
        // Direction 1 takes the outbound coordinate; every other direction takes the inbound one.
        coord = item.direction == 1 ? segment.coordOut : segment.coordIn;
        RowTable rt = Traveler.buildDataPoint(item.type, coord, place);
        if ((item.type == 6 || item.type == 7) && item.direction == 2) {
            // take the place from the other point but keep this point's time
            RowTable    out;
            out = Traveler.buildDataPoint(item.type, segment.coordOut, place);
            final String    DATE = "DateTime";
            String  ts;
            ts = rt.getFieldValue(DATE);

            // If the outbound row has no DateTime field, it keeps its own time.
            int i = out.indexOfField(DATE);
            if (i >= 0) {
                out.rows[i].value = ts;
            }
            rt = out;
        }

        // Kept in an array so that RetryPredicate, which receives it, shares the same slot. Its
        // starting value 0 makes formatAddress include all four fields.
        int[]   what = {0};

        h.currentAddress[0] = h.formatAddress(what[0], rt);
        LatLng  geopoint = null;

        // pair.first  - marker options, null if the address is not resolved
        // pair.second - current item
        if (!h.currentAddress[0].isEmpty()) {
            String  topLocation = h.currentAddress[0];
            final LatLng[] pointHolder = new LatLng[1];
            PointCache  cache = PointCache.INSTANCE;
            LruCache<Integer, LatLng>   points = cache.cache;
            // Entries are keyed by the address string's hashCode, not by the string itself.
            pointHolder[0] = points != null && topLocation != null ?
                    points.get(Integer.valueOf(topLocation.hashCode())) :
                    null;
            if (pointHolder[0] != null) {
                // The INVALID_POINT sentinel records an earlier failed lookup, so that address is
                // treated as unresolved without geocoding again.
                if (pointHolder[0] == PointCache.INVALID_POINT)
                    pointHolder[0] = null;
            }
            else {
            Context context = Traveler.appContext;
            LookupCallable  callable = new LookupCallable(context);
            // defer calls LookupCallable on each subscription, so every retry builds a new
            // AddressLookup. retry(3L, …) resubscribes at most three times, and only while
            // RetryPredicate accepts the error.
            Single  deferred = Single.defer(callable);
            RetryPredicate  retry = new RetryPredicate(h, what, rt);
            Single retryingLookup;
            retryingLookup = deferred.retry(3L, retry);

                /**
                 * LOOKUP
                 */

            // No scheduler: the lookup runs here, before subscribe returns.
            Disposable subs = retryingLookup.subscribe(
                    new LatLngSetter(pointHolder),
                    AddressErrorLogger.INSTANCE);

                    // By this point the synchronous lookup has finished: pointHolder holds the
                    // coordinate, or stays null after an error that AddressErrorLogger has logged.
                    subs.dispose();

            LatLng  found = pointHolder[0];
            if (topLocation != null) {
                // The cache is created lazily and holds at most 32 addresses.
                if (cache.cache == null)
                    cache.cache = new LruCache<>(32);
                // Failures are stored as INVALID_POINT, so later items with the same address skip
                // geocoding.
                cache.cache.put(topLocation.hashCode(), found == null ?
                        PointCache.INVALID_POINT :
                        found);
            }
            }
            geopoint = pointHolder[0];
        }

        // If there are coordinates then
        // create the marker options

        MarkerOptions       mo = null;
        BitmapDescriptor    pi = null;

        if (geopoint != null) {
        mo = new MarkerOptions();

        {
            Bitmap dst = null;
            Bitmap src = null;
            Bitmap icon = null;
            // Entry 0 is a placeholder so that item.type indexes the array directly; only types 1
            // to 8 get a custom icon.
            int[]  drawables = {
                0,
                R.drawable.tl_typ_airplan_v1,
                R.drawable.tl_typ_train_v1,
                R.drawable.tl_typ_bus,
                R.drawable.tl_typ_auto_v1,
                R.drawable.tl_typ_ship_v1,
                R.drawable.tl_typ_hotel_v1,
                R.drawable.tl_typ_meeting_v1,
                R.drawable.tl_typ_note_v2,
            };
    
            if (item.type > 0 && item.type < drawables.length) {
                int r = drawables[item.type];
                src = ((BitmapDrawable) Traveler.getDrawableCompat(R.drawable.geo_marker, null)).getBitmap();
                icon= ((BitmapDrawable) Traveler.getDrawableCompat(r, null)).getBitmap();
                int w = src.getWidth();
                int ht = src.getHeight();
                int wi= icon.getWidth();
                int hi= icon.getHeight();
                // The icon is centred horizontally at one third of the pin's height. For example,
                // a 100×150 pin with a 40×40 icon gives x = 50 − 20 = 30 and y = 150/3 − 20 = 30,
                // where 150/3 uses integer division.
                float x = (float) (w * 0.5 - wi * 0.5);
                float y = (float) (ht / 3 - hi * 0.5);
                dst = Bitmap.createBitmap(w, ht, src.getConfig());
                Canvas cv = new Canvas(dst);
                TypedArray colors = Traveler.appContext.getResources()
                    .obtainTypedArray(R.array.line_color);
                // A type missing from line_color falls back to 0xfff.
                int c = colors.getColor(item.type, 0xfff);
                colors.recycle();
                // LightingColorFilter multiplies each channel of the pin by c, then adds 0x303050.
                ColorFilter color = new LightingColorFilter(c, 0x303050);
                Paint paint = new Paint();

                paint.setColorFilter(color);
                cv.drawBitmap(src, new Matrix(), paint);
                cv.drawBitmap(icon, x, y, null);
                pi = BitmapDescriptorFactory.fromBitmap(dst);
            }
            else {
                // default marker
                pi = BitmapDescriptorFactory.defaultMarker();
            }
        }

        mo.icon(pi);
        // For example, if counts maps this type to 3, the title is "3: "; otherwise it is the
        // travel stage, a dot and the item's title.
        mo.title(h.counts.get(item.type) != null ?
                    h.counts.get(item.type) + ": " :
                    Traveler.getTravelStage(item.type) + "." + item.title);
        // place the marker at the resolved point
        mo.position(geopoint);
        }

        Pair<MarkerOptions, Timeline.Item> pair =
        new Pair<MarkerOptions, Timeline.Item>(mo, item);
        return pair;
}
}
