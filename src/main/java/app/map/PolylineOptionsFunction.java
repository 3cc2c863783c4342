/*
 * Turns a window of two step results into the options for a line between their markers, paired
 * with a tag string. Colour, width and geodesic mode depend on whether both ends belong to the
 * same step and on that step's type, the dash pattern depends on Traveler.getStageStatus, and the
 * end cap is the navigation bitmap tinted with the line colour. A consumer such as PolylineAdder
 * adds the options to the map and sets the tag on the new polyline.
 */
package app.map;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Function;

import app.timeline.Timeline;
import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public final class PolylineOptionsFunction implements Function {
  public static final PolylineOptionsFunction INSTANCE = new PolylineOptionsFunction();

  @Override
  public final Object apply(Object p1) {
    List items = (List) p1;
    boolean geodesic = false;
    LocationHelper.ResultItem start = (LocationHelper.ResultItem) items.get(0);
    LocationHelper.ResultItem end = (LocationHelper.ResultItem) items.get(1);
    Timeline.Item step1 = start.route;
    Timeline.Item step2 = end.route;
    LatLng startPos = start.marker.getPosition();
    LatLng endPos = end.marker.getPosition();
    PolylineOptions polylineOptions = new PolylineOptions();
    // A positive result gives short dashes, a negative one a solid line, and 0 long dashes with
    // tiny gaps (see the branches below).
    int dist = Traveler.getStageStatus(step1.time, step1.zone, step2.time, step2.zone);
    TypedArray colorArray = Traveler.appContext.getResources().obtainTypedArray(R.array.line_color);
    // The colour index is the step type only when both ends share a step id and the type is inside
    // the array; otherwise it is 0. For example, type 3 on one step with at least four colours
    // uses entry 3. 4095 is returned when the entry holds no colour.
    int color = colorArray.getColor(step1.id == step2.id && step1.type < colorArray.length() ? step1.type : 0, 4095);
    // The TypedArray must be recycled once its value has been read.
    colorArray.recycle();
    LatLng[] points = {startPos, endPos};
    polylineOptions.addAll(Arrays.asList(points));
    float width;
    // For one step, types 1 and 2 get width 15, type 3 gets 12, type 5 gets 13 and any other type
    // gets 10. Ends on different steps always get 10.
    if (step1.id == step2.id) {
      int type = step1.type;
      if (type == 1 || type == 2) {
        width = 15.0F;
      } else if (type == 3) {
        width = 12.0F;
      } else if (type == 5) {
        width = 13.0F;
      } else {
        width = 10.0F;
      }
    } else {
      width = 10.0F;
    }
    polylineOptions.width(width);
    ArrayList<PatternItem> pattern;
    if (dist > 0) {
      pattern = new ArrayList<>();
      pattern.add(new Dash(10.0F));
      pattern.add(new Gap(10.0F));
    } else if (dist != 0) {
      // A null pattern draws a solid line.
      pattern = null;
    } else {
      pattern = new ArrayList<>();
      pattern.add(new Dash(100.0F));
      pattern.add(new Gap(1.0F));
    }
    polylineOptions.pattern(pattern);
    Bitmap bitmap = ((BitmapDrawable) Traveler.getDrawableCompat(R.drawable.navigation, null)).getBitmap();
    // A mutable copy is needed because Canvas cannot draw into an immutable bitmap, and the copy
    // leaves the shared drawable's bitmap unchanged.
    Bitmap greenNavigation = bitmap.copy(bitmap.getConfig(), true);
    Paint paint = new Paint();
    paint.setColorFilter(new LightingColorFilter(color, 1));
    // Redraws the copy onto itself through a LightingColorFilter, which multiplies its channels by
    // the line colour to tint the arrow.
    new Canvas(greenNavigation).drawBitmap(greenNavigation, 0.0F, 0.0F, paint);
    CustomCap endCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(greenNavigation));
    polylineOptions.endCap(endCap);
    polylineOptions.color(color);
    long id = step1.id;
    // Geodesic only when both ends belong to one airplane step (type 1).
    polylineOptions.geodesic(id == step2.id && step1.type == 1 ? true : geodesic);
    // The tag joins both ends as id:direction; for example, step 4 with direction 0 to step 5 with
    // direction 1 gives "4:0-5:1".
    return new Pair<>(polylineOptions, step1.id + ":" + step1.direction + "-" + step2.id + ":" + step2.direction);
  }
}
