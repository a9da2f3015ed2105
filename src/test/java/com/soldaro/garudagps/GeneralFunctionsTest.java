/*
 * Pins the output of GeneralFunctions to exact strings, using the app's English labels for
 * hemispheres, units and line names. The same coordinates appear in several tests, so the DMS, UTM
 * and share lines for one point can be checked against each other.
 */
package com.soldaro.garudagps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralFunctionsTest {
    Context c = RuntimeEnvironment.getApplication();
    GeneralFunctions f = new GeneralFunctions();

    @Test
    public void dmsCarriesTheHemisphereAndRoundsSeconds() {
        // The worked example in DMS: 175889.6 seconds split into 48°, 51' and 29.6".
        assertEquals("48° 51' 29.6\" N", f.LatitudeDMS(c, 48.858222));
        assertEquals("33° 51' 24.42\" S", f.LatitudeDMS(c, -33.856784));
        assertEquals("74° 2' 40.21\" W", f.LongitudeDMS(c, -74.044502));
        assertEquals("2° 17' 40.2\" E", f.LongitudeDMS(c, 2.2945));
        // 10.9999999 is 39599.99964 seconds, which is rounded to 39600.00 before the split, so the
        // result is 11° 0' 0" and not 10° 59' 60".
        assertEquals("11° 0' 0\" N", f.LatitudeDMS(c, 10.9999999));
    }

    @Test
    public void utmGivesEastingNorthingAndZoneOnBothHemispheres() {
        // Northern point, zone 31 band U, with no false northing.
        assertArrayEquals(new String[]{"448252", "5411935", "31U"}, f.degToUTM(48.858222, 2.2945));
        assertArrayEquals(new String[]{"580736", "4504700", "18T"}, f.degToUTM(40.689247, -74.044502));
        // Southern point: the northing includes the 10000000 m offset.
        assertArrayEquals(new String[]{"334900", "6252291", "56H"}, f.degToUTM(-33.856784, 151.215297));
        // The plain six-degree rule gives zone 31 at 5.32°, and the Norway rule makes it 32; the
        // band is V because (60.39 + 80) / 8 floors to 17.
        assertEquals("32V", f.degToUTM(60.39, 5.32)[2]);
    }

    @Test
    public void unitsFollowTheMetricFlag() {
        assertEquals("12.35 m", f.MetricSystem(c, 12.345, true));
        assertEquals("40.52 ft", f.MetricSystem(c, 12.35, false));
        assertEquals("36 km/h", f.SpeedSystem(c, 10, true));
        assertEquals("22.37 mph", f.SpeedSystem(c, 10, false));
    }

    @Test
    public void collectDataFollowsTheFlagsAndTheUrlRule() {
        Coordinates coor = new Coordinates();
        coor.setName("Statue");
        coor.setAddress("Liberty Island");
        coor.setDesc("Ferry");
        coor.setLatitudeDecimal("40.689247");
        coor.setLongitudeDecimal("-74.044502");
        coor.setAltitude("93");
        coor.setSpeed("0");
        coor.setAccuracy("12.35");
        coor.setLastUpdate("01/02/2020 10:30:00");

        // Only accuracy is shown, in feet because the metric flag is false; trim leaves no
        // trailing newline.
        assertEquals("Accuracy: 40.52 ft", f.collectData(c, coor, false, false, false, false, false, false, false, false, true, new Boolean[]{false, false, false}, false, false));
        // url[0] is false, so the null link flags are never unboxed. The lines follow the
        // parameter order.
        assertEquals("Name: Statue\nAddress: Liberty Island\nDescription: Ferry\nDecimal coordinates: 40.689247, -74.044502\n"
                        + "DMS coordinates: 40° 41' 21.29\" N, 74° 2' 40.21\" W\nUTM coordinates: 18T 580736 4504700\n"
                        + "Altitude: 93 m\nSpeed: 0 km/h\nAccuracy: 12.35 m\nLast update: 01/02/2020 10:30:00",
                f.collectData(c, coor, true, true, true, true, true, true, true, true, true, new Boolean[]{false, null, null}, true, true));
        // With url[0] true, each link flag counts on its own, so only the OpenStreetMap line
        // appears after the name.
        assertEquals("Name: Statue\nOpenStreetMap URL: http://www.openstreetmap.org/?mlat=40.689247&mlon=-74.044502",
                f.collectData(c, coor, true, false, false, false, false, false, false, false, false, new Boolean[]{true, false, true}, false, true));

        // Before the first fix the record holds no numbers yet.
        assertEquals("DMS coordinates: -\nAltitude: -", f.collectData(c, new Coordinates(), false, false, false, false, true, false, true, false, false, new Boolean[]{false, false, false}, false, true));
    }
}
