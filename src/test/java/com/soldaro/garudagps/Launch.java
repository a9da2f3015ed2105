/*
 * Runs the app's launcher screen under Robolectric with location permissions granted and the GPS
 * provider enabled, then delivers one fix through the shadow LocationManager. Idling the main
 * looper hands the fix to the screen before anything is read. print treats each child of the
 * scroll view's first child as a section, and collect gathers the text in each visible section
 * depth first. The decor view is then drawn into a bitmap, which NATIVE graphics mode fills with
 * real pixels.
 */
package com.soldaro.garudagps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher activity in the host, hands it one GPS fix from the system properties
 * lat, lon, alt, speed and acc, prints each visible section and writes target/launch.png.
 * Run: mvn -q test -Dtest=Launch -Dlat=48.858222 -Dlon=2.2945 -Dalt=35 -Dspeed=1.5 -Dacc=4
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the screen starts with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The launcher activity is looked up rather than named, so the run follows whatever the
        // manifest marks as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Each value falls back to the default in the run line when its property is unset; speed
        // and accuracy are parsed as floats because Location takes floats for them.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "48.858222")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "2.2945")));
        fix.setAltitude(Double.parseDouble(System.getProperty("alt", "35")));
        fix.setSpeed(Float.parseFloat(System.getProperty("speed", "1.5")));
        fix.setAccuracy(Float.parseFloat(System.getProperty("acc", "4")));
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Queued callbacks run only when the main looper idles; without this, the screen could
        // still show its state from before the fix.
        shadowOf(Looper.getMainLooper()).idle();

        // The scroll view's first child holds the sections, one per child.
        print((ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    // One line per visible section: its label, then the text of each value in it.
    private static void print(ViewGroup sections) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            if (section.getVisibility() == View.VISIBLE) {
                StringBuilder line = new StringBuilder();
                collect(section, line);
                // The first separator becomes ": ", so the texts A, B and C print as "A: B | C".
                System.out.println(line.toString().replaceFirst(" \\| ", ": "));
            }
        }
    }

    private static void collect(View view, StringBuilder line) {
        // Button extends TextView, so without this check button captions would print as values;
        // ImageButton is skipped the same way. Hidden children are skipped even inside a visible
        // section.
        if (view.getVisibility() != View.VISIBLE || view instanceof ImageButton || view instanceof Button) {
            return;
        }
        if (view instanceof TextView) {
            // The first text starts the line with no separator.
            line.append(line.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
