/*
 * Static helpers for geofence geometry: great-circle distances in metres, a linear mapping between
 * WGS84 degrees and MapmyIndia units, bounding-box strings around a circle, degree-minute-second
 * text conversion, and the part of a tolerance circle that lies outside a fence circle. There is
 * no shared state, so every method can be called in any order. The MapmyIndia distance and bounds
 * methods go through the four coordinate converters at the end. getAreaOutsideFence uses the plain
 * haversine distance, so its radii must be in metres. Both DMS formatters share format for the
 * seconds.
 */
package com.syrelio.geofence.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/* This file is a utility class for geofence extra methods to calculate lat long, diff and area outside...etc 
 */

public class GeoUtil {

    /* to get lat long diff for geofence size */
    public static double[] getGeoDiff(final Double lat, final Double lng,
                                      final Double distance) {
        final double R = 6371000;
        // Turns the metre distance into an angle in degrees of latitude: 1000 m gives 1000 /
        // 6371000 * 57.2958 ≈ 0.008993°. A null argument throws NullPointerException when it is
        // unboxed.
        final double dyDegree = (distance / R) * (180 / Math.PI);
        // A degree of longitude shrinks with cos(latitude), so the same distance covers more
        // longitude degrees away from the equator: 0.008993° at latitude 60° (cos = 0.5) becomes
        // 0.017986°.
        final double dxDegree = dyDegree / Math.cos(lat * (Math.PI / 180));

        final double dxPoint = lng + dxDegree * Math.cos(0);
        final double dyPoint = lat + dyDegree * Math.sin(0);

        final double dLatDiff = Math.abs(dyPoint - lat);
        final double dLonDiff = Math.abs(dxPoint - lng);

        return new double[] { dLatDiff, dLonDiff };

    }

    /* to get longitude, latitude difference in Km converted to meter */
    public static double getDistanceBetweenLatLonPair(final double lat1,
                                                      final double lon1, final double lat2, final double lon2) {

        final double R = 6371; // Radius of the earth in km
        final double dLat = (lat2 - lat1) * Math.PI / 180;
        final double dLon = (lon2 - lon1) * Math.PI / 180;
        // Haversine term for the two points. For (0,0) to (0,1), dLon = 0.017453 rad, a ≈
        // 7.615e-5, c ≈ 0.017453, so the result is about 111195 m.
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * Math.PI / 180)
                * Math.cos(lat2 * Math.PI / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // c * R is in kilometres because R is 6371, so it is multiplied by 1000 to return metres.
        return (c * R) * 1000;
    }

    /* distance in meters between two points given in MapmyIndia coordinates */
    public static double getDistanceBetweenLatLonPairMMI(final double lat1,
                                                         final double lon1, final double lat2, final double lon2) {

        // The inputs are converted back to WGS84 degrees first, and then the same haversine as
        // getDistanceBetweenLatLonPair runs, so the result is in metres.
        final double latWSG1 = getWSGFromMMILat(lat1);
        final double lonWSG1 = getWSGFromMMILon(lon1);
        final double latWSG2 = getWSGFromMMILat(lat2);
        final double lonWSG2 = getWSGFromMMILon(lon2);

        final double R = 6371; // Radius of the earth in km
        final double dLat = (latWSG2 - latWSG1) * Math.PI / 180;
        final double dLon = (lonWSG2 - lonWSG1) * Math.PI / 180;
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(latWSG1 * Math.PI / 180)
                * Math.cos(latWSG2 * Math.PI / 180) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (c * R) * 1000;
    }

    /* to calculate bounds for polygon fence from center lat,long, radius */
    public static String calculateBoundsFromCircle(final double latitude,
                                                   final double longitude, final double foundRadius,
                                                   final int mapProvider) {

        double uLat, uLon, lLat, lLon;
        // foundRadius is added in MapmyIndia units, not metres. Since the latitude mapping is
        // linear, a radius r shifts the latitude by r * 62.9525 / 6.99999998E06 degrees.
        final double latitudeInMMI = getMMILat(latitude);
        final double longitudeInMMI = getMMILon(longitude);
        // The u corners are the centre minus the radius and the l corners are the centre plus it,
        // so uLat and uLon are always the smaller values.
        uLat = latitudeInMMI - foundRadius;
        uLon = longitudeInMMI - foundRadius;
        lLat = latitudeInMMI + foundRadius;
        lLon = longitudeInMMI + foundRadius;
        uLat = getWSGFromMMILat(uLat);
        uLon = getWSGFromMMILon(uLon);
        lLat = getWSGFromMMILat(lLat);
        lLon = getWSGFromMMILon(lLon);
        String circleBounds;
        // Provider 0 gives "uLat,uLon,lLat,lLon" and provider 3 gives "uLon uLat,lLon lLat". Any
        // other value gives "uLon,uLat,lLon,lLat".
        if (mapProvider == 0) {
            circleBounds = uLat + "," + uLon + "," + lLat + "," + lLon;

        } else if (mapProvider == 3) {
            // Lat Long swapping
            circleBounds = uLon + " " + uLat + "," + lLon + " " + lLat;

        } else {
            circleBounds = uLon + "," + uLat + "," + lLon + "," + lLat;

        }
        return circleBounds;

    }

    public static String convertToDMS_NSLat(String decCoord) {
        final Double cDec = Double.parseDouble(decCoord);
        final Double d = Math.abs(cDec);
        // intValue truncates toward zero on the absolute value. "-12.5" gives deg 12, minDec 30,
        // min 30 and sec 0, so the result is "12 30 0.000S".
        final Double deg = new Double(d.intValue());
        final Double minDec = (d - deg) * 60;
        final Double min = new Double(minDec.intValue());
        final Double sec = (minDec - min) * 60;
        // Zero and positive values get N. Input that is not a number throws NumberFormatException
        // from parseDouble.
        if (cDec < 0) {
            decCoord = (int) deg.doubleValue() + " " + (int) min.doubleValue() + " " + format(sec) + "S";

        } else {
            decCoord = (int) deg.doubleValue() + " " + (int) min.doubleValue() + " " + format(sec) + "N";
        }

        return decCoord;
    }

    /**
     * Same steps as convertToDMS_NSLat, except that the hemisphere letter is W for negative input
     * and E otherwise.
     */
    public static String convertToDMS_EWLon(String decCoord) {
        final Double cDec = Double.parseDouble(decCoord);
        final Double d = Math.abs(cDec);
        final Double deg = new Double(d.intValue());
        final Double minDec = (d - deg) * 60;
        final Double min = new Double(minDec.intValue());
        final Double sec = (minDec - min) * 60;

        if (cDec < 0) {
            decCoord = (int) deg.doubleValue() + " " + (int) min.doubleValue() + " " + format(sec) + "W";

        } else {
            decCoord = (int) deg.doubleValue() + " " + (int) min.doubleValue() + " " + format(sec) + "E";

        }
        return decCoord;
    }

    public static String convertToDecimalFormat(final String dms) {

        String zone = "";
        final String trimmed = dms.trim();
        String dms1 = trimmed;
        dms1 = dms1.replace("^-", "");
        dms1 = dms1.replace("[NSEW]/i", "");
        // The hemisphere is taken from the last character of the trimmed input, whatever that
        // character is.
        zone = trimmed.charAt(trimmed.length() - 1) + "";

        // Runs of any characters other than digits, dots and commas act as separators, so "12 30
        // 0.000S" splits into "12", "30" and "0.000".
        final String[] splitLatlongs = dms1.split("[^0-9.,]+");

        final List<String> list = new ArrayList<String>();

        for (final String val : splitLatlongs) {
            list.add(val);
        }

        for (int i = 0; i < splitLatlongs.length; i++) {

            if (splitLatlongs[i].equalsIgnoreCase("")) {
                list.remove(i);
            }
        }

        final String[] split = list.toArray(splitLatlongs);
        // The first three numbers are read as degrees, minutes and seconds: 12 + 30/60 + 0/3600 =
        // 12.5. Fewer than three numbers throws ArrayIndexOutOfBoundsException.
        Double d = Double.parseDouble(split[0]) / 1;
        final Double d1 = Double.parseDouble(split[1]) / 60;
        final Double d2 = Double.parseDouble(split[2]) / 3600;

        d = d + d1 + d2;
        // A W or S hemisphere in either case makes the value negative, so "12 30 0.000S" returns
        // "-12.5".
        if (zone.equalsIgnoreCase("W")) {
            d *= -1;
        } else if (zone.equalsIgnoreCase("S")) {
            d *= -1;
        } else if (zone.equalsIgnoreCase("w")) {
            d *= -1;
        } else if (zone.equalsIgnoreCase("s")) {
            d *= -1;
        }

        final Double obdDecFormLatLon = new Double(d);
        return obdDecFormLatLon.toString();

    }

    private static String format(final Double value) {
        String format;
        // Always three decimals with no thousands grouping, so 7.25 becomes "7.250". The decimal
        // separator comes from the default locale.
        final DecimalFormat df = new DecimalFormat("0.000");
        df.setGroupingUsed(false);
        format = df.format(value);
        return format;
    }

    /**
     * Gets the fraction of the tolerance circle (centre Clat/Clong, radius
     * tolerance) that lies outside the fence circle (centre Dlat/Dlong,
     * radius Drad).
     * maxDist - Distance between centres
     * dist - Distance from the fence centre to the chord of intersection
     */

    public static double getAreaOutsideFence(final double Dlat, final double Dlong,
                                             final double Drad, final double Clat, final double Clong, final double tolerance) {
        double area = 0;
        // The distance between centres is in metres, so Drad and tolerance must be metres too.
        final double maxDist = getDistanceBetweenLatLonPair(Dlat, Dlong, Clat,
                Clong);
        // The tolerance circle lies wholly inside the fence, so area is 1 and the method returns
        // 0.
        if (Drad >= (maxDist + tolerance)) {
            area = 1;

        } else if ((Drad < (maxDist - tolerance))
                || (maxDist > (Drad + tolerance))) {
            // This circle does not contain, or intersect, the object circle
            area = 0;
        } else {
            final double Drd = Math.pow(Drad, 2);
            final double rd = Math.pow(tolerance, 2);
            // The fence lies inside the tolerance circle, so the inside fraction is Drad² /
            // tolerance². With Drad 10, tolerance 20 and maxDist 5 this is 100 / 400 = 0.25, and
            // the method returns 0.75.
            if (tolerance > (maxDist + Drad)) {
                final double a0 = rd * Math.PI;
                // The fence circle lies entirely within the tolerance circle
                final double a = Drd * Math.PI;
                area = (a0 - a) / a0;
                area = 1 - area;
            } else {
                // Lens case. With Drad, tolerance and maxDist all 10: dist = (100 - 100 + 100) /
                // 20 = 5, diffDist = 5 and the root is √75 ≈ 8.660.
                final double dist = (Drd - rd + Math.pow(maxDist, 2))
                        / (2 * maxDist);
                final double diffDist = maxDist - dist;

                final double sqrtFactor = Drd - Math.pow(dist, 2);
                final double areaSqrt = Math.sqrt(sqrtFactor);

                final double acosFactor = dist / Drad;
                // acos(x) * (360/π) / 360 * π * Drd reduces to Drd * acos(x), the usual circular
                // segment area. In the example each segment is 104.72 - 43.30 = 61.42, and 122.84
                // / 314.16 ≈ 0.391, so the method returns 0.609.
                final double areaAcosFactor = (Math.acos(acosFactor)
                        * (360 / Math.PI) / 360)
                        * Math.PI * Drd;
                final double a = areaAcosFactor - dist * areaSqrt;

                final double acosFactor_ = diffDist / tolerance;
                final double area_AcosFactor = ((Math.acos(acosFactor_)
                        * (360 / Math.PI) / 360)
                        * Math.PI * rd)
                        - diffDist * areaSqrt;

                final double a0 = Math.PI * rd;
                final double outerArea = a + area_AcosFactor;
                area = outerArea / a0;
            }
        }
        // area holds the part of the tolerance circle inside the fence, so 1 - area is the part
        // outside.
        return 1 - area;
    }

    /**
     * Converts a WGS84 latitude to a MapmyIndia latitude.
     */

    public static double getMMILat(double lat) {
        // Taken together, the three steps reduce to lat * 6.99999998E06 / 62.9525 + 3E06.
        lat = lat * 6.99999998E06 / 62.9525;
        lat = (4.521E06 - lat) / 1000.0 + 4096.0 - 4096.0;
        lat = 4.521E06 - lat * 1000.0 + 3E06;
        return lat;
    }

    /**
     * Converts a WGS84 longitude to a MapmyIndia longitude.
     */

    public static double getMMILon(double lon) {
        // Taken together, the three steps reduce to lon * 425000.04 / 3.82212 - 1E07.
        lon = (lon * 425000.04 / 3.82212) - 6.999999E06;
        lon = (lon / 1000.0) + 4096.0 - 4096.0;
        lon = (lon * 1000.0) + 6.999999E06 - 1E07;
        return lon;
    }

    /**
     * Converts a MapmyIndia latitude to a WGS84 latitude.
     */

    public static double getWSGFromMMILat(double mmiLat) {
        // Reduces to (mmiLat - 3E06) * 62.9525 / 6.99999998E06, which is exactly the inverse of
        // getMMILat.
        mmiLat = (7.521E06 - mmiLat + 4.096E06) / 1000.0;
        mmiLat = (8.617E06 - mmiLat * 1000.0) * 62.9525 / 6.99999998E06;
        return mmiLat;
    }

    /**
     * Converts a MapmyIndia longitude to a WGS84 longitude.
     */
    public static double getWSGFromMMILon(double mmiLon) {
        // Reduces to (mmiLon + 1E07) * 3.82212 / 425000.04, which is exactly the inverse of
        // getMMILon.
        mmiLon = (mmiLon + 1E07 - 6.999999E06 + 4.096E06) / 1000.0;
        mmiLon = (mmiLon * 1000.0 - 4.096E06 + 6.999999E06) * 3.82212 / 425000.04;
        return mmiLon;
    }

    public static void main(final String[] args) {
        for (int i = 1; i <= 500; i++) {
        }
    }

}
