/*
 * Turns the stored text of a location into display text. collectData is the entry point for share
 * and copy: it checks that both decimal strings are present, parses them, calls the DMS, UTM and
 * unit helpers, and joins their labelled lines through line. The single DecimalFormat df2 is
 * shared by all the helpers, so every fractional value has at most two decimals. No method keeps
 * any other state, so calls may come in any order.
 */
package com.soldaro.garudagps;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting shared by every screen: date and time, DMS, UTM, units, and the text that the share
 * and copy actions send. English symbols keep '.' as the decimal separator on every locale.
 */
public class GeneralFunctions {

    /**
     * "#.##" prints up to two decimals and drops trailing zeros, so 36.0 shows as "36" and 22.3694
     * as "22.37".
     */
    DecimalFormat df2 = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));

    // Current local date and time, "dd/MM/yyyy HH:mm:ss".
    public String getDateTime() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public String LatitudeDMS(Context context, double latitude) {
        // The hemisphere comes from the sign and DMS gets the absolute value, so -33.856784 prints
        // 33° 51' 24.42" with the south label; exactly 0 counts as north.
        return DMS(latitude) + " " + context.getString(latitude < 0 ? R.string.south : R.string.north);
    }

    public String LongitudeDMS(Context context, double longitude) {
        // Same rule as LatitudeDMS; exactly 0 counts as east.
        return DMS(longitude) + " " + context.getString(longitude < 0 ? R.string.west : R.string.east);
    }

    // 48.858222 gives 48° 51' 29.6". The seconds are rounded first, so they never show as 60.
    private String DMS(double value) {
        // Works in hundredths of a second: 360000 is 3600 seconds per degree times 100, so
        // Math.round keeps two decimals before degrees and minutes are split off. For 48.858222
        // this gives 17588960 / 100 = 175889.6 seconds.
        double seconds = Math.round(Math.abs(value) * 360000) / 100.0;
        // 175889.6 / 3600 = 48.86, truncated to 48; the minutes are (175889.6 - 172800) / 60 =
        // 51.49, truncated to 51, and 29.6 seconds remain.
        int degrees = (int) (seconds / 3600);
        int minutes = (int) ((seconds - degrees * 3600) / 60);
        return degrees + "° " + minutes + "' " + df2.format(seconds - degrees * 3600 - minutes * 60) + "\"";
    }

    /**
     * WGS84 latitude and longitude to UTM, returned as {easting, northing, zone} in whole metres,
     * the zone with its latitude band letter, e.g. {"448252", "5411935", "31U"}.
     */
    public String[] degToUTM(double latitude, double longitude) {
        // Six-degree zones are counted from 180° west: for 2.2945, 182.2945 / 6 floors to 30,
        // giving zone 31. The % 60 folds longitude 180 into zone 1 instead of 61.
        int zone = (int) Math.floor((longitude + 180) / 6) % 60 + 1;
        // Zone 32V is widened over south-west Norway, and Svalbard has its own zones.
        if (latitude >= 56 && latitude < 64 && longitude >= 3 && longitude < 12) {
            zone = 32;
        } else if (latitude >= 72 && latitude < 84 && longitude >= 0 && longitude < 42) {
            // Only odd zones here: below 9° east is 31, below 21° is 33, below 33° is 35, and up
            // to 42° is 37.
            zone = longitude < 9 ? 31 : longitude < 21 ? 33 : longitude < 33 ? 35 : 37;
        }
        // Bands are 8 degrees wide from 80° south, with the latitude clamped to -80..84. X appears
        // twice, so 80..84 (index 20) still maps to X. For 48.858222, 128.858 / 8 floors to 16,
        // the letter U.
        char band = "CDEFGHJKLMNPQRSTUVWXX".charAt((int) Math.floor((Math.max(-80, Math.min(84, latitude)) + 80) / 8));

        // WGS84 semi-major axis in metres and flattening, and the UTM scale factor on the central
        // meridian.
        double a = 6378137, f = 1 / 298.257223563, k0 = 0.9996;
        // e2 is the first eccentricity squared and ep2 the second; e4 and e6 are powers of e2 used
        // in the meridian-arc series.
        double e2 = f * (2 - f), e4 = e2 * e2, e6 = e4 * e2, ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(latitude);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        // n is the radius of curvature in the prime vertical; t and c are the tangent and
        // eccentricity terms of the transverse Mercator series.
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = tan * tan;
        double c = ep2 * cos * cos;
        // A is the offset from the zone's central meridian, (zone - 1) * 6 - 177 degrees, in
        // radians times cos φ; zone 31 has its meridian at 3°. It uses the zone after the Norway
        // and Svalbard changes, so those points are projected onto their own meridian.
        double A = cos * Math.toRadians(longitude - ((zone - 1) * 6 - 177));
        // m is the meridian arc length from the equator to the latitude.
        double m = a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));

        // Series for the transverse Mercator easting, plus a 500000 m false easting so points west
        // of the central meridian stay positive.
        double easting = k0 * n * (A + (1 - t + c) * Math.pow(A, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(A, 5) / 120) + 500000;
        double northing = k0 * (m + n * tan * (A * A / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(A, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(A, 6) / 720));
        // Southern points get a 10000000 m false northing, so -33.856784 gives 6252291 rather than
        // a negative value.
        if (latitude < 0) {
            northing += 10000000;
        }

        // Rounded to whole metres. The zone number has no zero padding, so zone 5 gives "5" plus
        // the band letter.
        return new String[]{String.valueOf(Math.round(easting)), String.valueOf(Math.round(northing)), zone + String.valueOf(band)};
    }

    // A length in metres, shown in metres when metric is true and in feet when not.
    public String MetricSystem(Context context, double metres, Boolean metric) {
        if (metric) {
            return df2.format(metres) + " " + context.getString(R.string.unit_m);
        }
        // 0.3048 m per foot: 12.35 m gives 40.52 ft.
        return df2.format(metres / 0.3048) + " " + context.getString(R.string.unit_ft);
    }

    // A speed in metres per second, shown in km/h when metric is true and in mph when not.
    public String SpeedSystem(Context context, double metresPerSecond, Boolean metric) {
        if (metric) {
            return df2.format(metresPerSecond * 3.6) + " " + context.getString(R.string.unit_kmh);
        }
        // Metres per second times 3600 seconds, over 1609.344 m per mile: 10 m/s gives 22.37 mph,
        // while the branch above turns the same 10 m/s into 36 km/h.
        return df2.format(metresPerSecond * 3600 / 1609.344) + " " + context.getString(R.string.unit_mph);
    }

    /**
     * The text that share and copy send: one labelled line for each flag that is true, in the
     * order of the parameters. url is {url, google maps, openstreetmap}; the two links are read
     * only when url[0] is true. Parts the fix has not filled yet show as "-".
     */
    public String collectData(Context context, Coordinates coor, Boolean name, Boolean address, Boolean desc, Boolean dec, Boolean dms, Boolean utm, Boolean alt, Boolean speed, Boolean acc, Boolean[] url, Boolean lastupdate, Boolean measureunit) {
        String lat = coor.getLatitudeDecimal(), lon = coor.getLongitudeDecimal();
        // When either decimal string is null, the decimal, DMS, UTM and link lines show "-" and
        // nothing is parsed.
        boolean fix = lat != null && lon != null;
        String data = "";
        if (name) {
            data += line(context, R.string.location_name, coor.getName());
        }
        if (address) {
            data += line(context, R.string.location_address, coor.getAddress());
        }
        if (desc) {
            data += line(context, R.string.location_desc, coor.getDesc());
        }
        if (dec) {
            data += line(context, R.string.coor_dec, fix ? lat + ", " + lon : null);
        }
        if (dms) {
            data += line(context, R.string.coor_dms, fix ? LatitudeDMS(context, Double.valueOf(lat)) + ", " + LongitudeDMS(context, Double.valueOf(lon)) : null);
        }
        if (utm) {
            // degToUTM runs only with a fix, so value is never read while null. The line puts the
            // zone first, for example "18T 580736 4504700".
            String[] value = fix ? degToUTM(Double.valueOf(lat), Double.valueOf(lon)) : null;
            data += line(context, R.string.coor_utm, fix ? value[2] + " " + value[0] + " " + value[1] : null);
        }
        if (alt) {
            // Altitude, speed and accuracy are each checked on their own, not through fix, so a
            // record can show a height without any coordinates.
            data += line(context, R.string.altitude, coor.getAltitude() == null ? null : MetricSystem(context, Double.valueOf(coor.getAltitude()), measureunit));
        }
        if (speed) {
            data += line(context, R.string.speed, coor.getSpeed() == null ? null : SpeedSystem(context, Double.valueOf(coor.getSpeed()), measureunit));
        }
        if (acc) {
            data += line(context, R.string.accuracy, coor.getAccuracy() == null ? null : MetricSystem(context, Double.valueOf(coor.getAccuracy()), measureunit));
        }
        if (url[0]) {
            if (url[1]) {
                data += line(context, R.string.url_google_maps, fix ? "https://www.google.com/maps?q=" + lat + "," + lon : null);
            }
            if (url[2]) {
                data += line(context, R.string.url_openstreetmap, fix ? "http://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon : null);
            }
        }
        if (lastupdate) {
            data += line(context, R.string.lastupdate, coor.getLastUpdate());
        }
        // trim drops the newline that line puts after the last entry; with every flag false the
        // result is "".
        return data.trim();
    }

    // The geocoder's parts as "line, city, state, country (postal code)", leaving out each part
    // that it lacks.
    public String joinAddress(String address, String city, String state, String country, String postal_code) {
        // Only null parts are skipped, so an empty string still gets its ", ". For example null,
        // "Paris", null, "France", "75007" gives "Paris, France (75007)".
        String text = address == null ? "" : address;
        for (String part : new String[]{city, state, country}) {
            if (part != null) {
                text += (text.isEmpty() ? "" : ", ") + part;
            }
        }
        // The trim matters when every other part is null: " (75007)" becomes "(75007)".
        return postal_code == null ? text : (text + " (" + postal_code + ")").trim();
    }

    private String line(Context context, int label, String value) {
        // Each entry ends in a newline, so the next one can be appended directly.
        return context.getString(label) + ": " + (value == null ? "-" : value) + "\n";
    }
}
