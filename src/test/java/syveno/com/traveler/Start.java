/*
 * Runs the app under Robolectric outside any test assertion. It launches the activity named by a
 * system property and fills the intent's extras from a second property. It then lays the window
 * out at a fixed 1080 by 1920 pixels, prints the visible non-empty texts in view-tree order and
 * writes the screen as a PNG.
 */
package syveno.com.traveler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (not a test; README: "Start"). Launches -Dactivity (default MainActivity)
 * with -Dextras="Name=text,Id:long=1,Type:int=2,Flag:bool=true", prints the texts on screen and writes
 * -Dshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // An unknown name throws ClassNotFoundException; a class that is not an Activity fails at
        // the cast below.
        Class<?> cls = Class.forName(System.getProperty("activity", MainActivity.class.getName()));
        Intent intent = new Intent().setClassName("syveno.com.traveler", cls.getName());
        // Pairs are comma-separated, so values cannot hold commas. The empty default gives one
        // empty pair, which is skipped. Splitting on the first "=" only lets a value contain "=".
        // An optional ":type" after the name picks long, int or bool, and anything else is a
        // string; for example, "Id:long=1" puts the long 1 under "Id". Each pair needs an "=".
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String[] nt = kv[0].split(":");
            String type = nt.length > 1 ? nt[1] : "";
            if (type.equals("long")) intent.putExtra(nt[0], Long.parseLong(kv[1]));
            else if (type.equals("int")) intent.putExtra(nt[0], Integer.parseInt(kv[1]));
            else if (type.equals("bool")) intent.putExtra(nt[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(nt[0], kv[1]);
        }
        Activity a = (Activity) Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        // Measure and layout must run before drawing, or the views have no size and the bitmap
        // stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + cls.getName() + ": " + a.getTitle());
        print(root);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream o = new FileOutputStream(shot)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== screenshot: " + shot);
    }

    /**
     * isShown is false for a view with any hidden ancestor, so returning early prunes whole hidden
     * subtrees.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
