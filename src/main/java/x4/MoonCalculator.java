package x4;

import java.util.Calendar;

/**
 * The moon-phase screen's moon position (package x4, as MoonPhaseLayout names it): the moon's
 * distance and its altitude and azimuth for an observer.
 *
 * The moon's place follows P. Schlyter's method ("How to compute planetary positions"): an orbit
 * with its secular changes plus the largest perturbations, good to a few arc minutes and a few
 * hundred kilometres.
 */
public class MoonCalculator {

    private static final double EARTH_RADIUS_KM = 6378.14;

    private final double latitude;
    private final double longitude;

    /** Observer's latitude and longitude in degrees (east and north positive). */
    public MoonCalculator(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Distance from the earth's centre to the moon's at the calendar's instant, in km. */
    public double getDistance(Calendar calendar) {
        return place(calendar.getTimeInMillis())[2] * EARTH_RADIUS_KM;
    }

    /**
     * The moon's apparent altitude and azimuth (degrees; azimuth from north through east) for the
     * observer at the calendar's instant: topocentric, with refraction for the air temperature
     * (degrees C) near the ground. elevation is the observer's height in metres, which moves the
     * result by far less than the precision here.
     */
    public double[] getPosition(double temperature, double elevation, Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        double d = daysSince2000(millis);
        double[] place = place(millis);
        double lon = Math.toRadians(place[0]);
        double lat = Math.toRadians(place[1]);
        double r = place[2];

        // Ecliptic to equatorial.
        double ecl = Math.toRadians(23.4393 - 3.563E-7 * d);
        double xg = r * Math.cos(lon) * Math.cos(lat);
        double yg = r * Math.sin(lon) * Math.cos(lat);
        double zg = r * Math.sin(lat);
        double ye = yg * Math.cos(ecl) - zg * Math.sin(ecl);
        double ze = yg * Math.sin(ecl) + zg * Math.cos(ecl);
        double ra = Math.atan2(ye, xg);
        double dec = Math.atan2(ze, Math.sqrt(xg * xg + ye * ye));

        // Local sidereal time and hour angle.
        double ms = 356.0470 + 0.9856002585 * d;
        double ws = 282.9404 + 4.70935E-5 * d;
        double ut = ((millis % 86400000L) + 86400000L) % 86400000L / 3600000.0;
        double lst = Math.toRadians(normalize(ms + ws + 180 + ut * 15 + longitude));
        double ha = lst - ra;

        double phi = Math.toRadians(latitude);
        double x = Math.cos(ha) * Math.cos(dec);
        double y = Math.sin(ha) * Math.cos(dec);
        double z = Math.sin(dec);
        double xhor = x * Math.sin(phi) - z * Math.cos(phi);
        double zhor = x * Math.cos(phi) + z * Math.sin(phi);
        double azimuth = normalize(Math.toDegrees(Math.atan2(y, xhor)) + 180);
        double altitude = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, zhor))));

        // Parallax: seen from the surface the moon stands lower than from the earth's centre.
        double parallax = Math.toDegrees(Math.asin(1 / (r + elevation / 1000.0 / EARTH_RADIUS_KM)));
        altitude -= parallax * Math.cos(Math.toRadians(altitude));

        // Refraction (Saemundsson) near and above the horizon.
        if (altitude > -1) {
            double minutes = 1.02 / Math.tan(Math.toRadians(altitude + 10.3 / (altitude + 5.11)));
            altitude += minutes / 60 * (283 / (273 + temperature));
        }
        return new double[]{altitude, azimuth};
    }

    /** Ecliptic longitude, latitude (degrees) and distance (earth radii) of the moon. */
    private static double[] place(long millis) {
        double d = daysSince2000(millis);
        double n = normalize(125.1228 - 0.0529538083 * d);
        double i = 5.1454;
        double w = normalize(318.0634 + 0.1643573223 * d);
        double a = 60.2666;
        double e = 0.054900;
        double m = normalize(115.3654 + 13.0649929509 * d);

        double mr = Math.toRadians(m);
        double ea = mr + e * Math.sin(mr) * (1 + e * Math.cos(mr));
        for (int k = 0; k < 10; k++) {
            double next = ea - (ea - e * Math.sin(ea) - mr) / (1 - e * Math.cos(ea));
            if (Math.abs(next - ea) < 1e-9) {
                ea = next;
                break;
            }
            ea = next;
        }
        double xv = a * (Math.cos(ea) - e);
        double yv = a * Math.sqrt(1 - e * e) * Math.sin(ea);
        double v = Math.atan2(yv, xv);
        double r = Math.sqrt(xv * xv + yv * yv);

        double nr = Math.toRadians(n);
        double ir = Math.toRadians(i);
        double vw = v + Math.toRadians(w);
        double xh = r * (Math.cos(nr) * Math.cos(vw) - Math.sin(nr) * Math.sin(vw) * Math.cos(ir));
        double yh = r * (Math.sin(nr) * Math.cos(vw) + Math.cos(nr) * Math.sin(vw) * Math.cos(ir));
        double zh = r * (Math.sin(vw) * Math.sin(ir));
        double lon = Math.toDegrees(Math.atan2(yh, xh));
        double lat = Math.toDegrees(Math.atan2(zh, Math.sqrt(xh * xh + yh * yh)));

        // Perturbations by the sun.
        double ms = normalize(356.0470 + 0.9856002585 * d);
        double ws = 282.9404 + 4.70935E-5 * d;
        double ls = ms + ws;
        double lm = m + w + n;
        double dd = Math.toRadians(lm - ls);
        double f = Math.toRadians(lm - n);
        double mm = mr;
        double msr = Math.toRadians(ms);
        lon += -1.274 * Math.sin(mm - 2 * dd)
                + 0.658 * Math.sin(2 * dd)
                - 0.186 * Math.sin(msr)
                - 0.059 * Math.sin(2 * mm - 2 * dd)
                - 0.057 * Math.sin(mm - 2 * dd + msr)
                + 0.053 * Math.sin(mm + 2 * dd)
                + 0.046 * Math.sin(2 * dd - msr)
                + 0.041 * Math.sin(mm - msr)
                - 0.035 * Math.sin(dd)
                - 0.031 * Math.sin(mm + msr)
                - 0.015 * Math.sin(2 * f - 2 * dd)
                + 0.011 * Math.sin(mm - 4 * dd);
        lat += -0.173 * Math.sin(f - 2 * dd)
                - 0.055 * Math.sin(mm - f - 2 * dd)
                - 0.046 * Math.sin(mm + f - 2 * dd)
                + 0.033 * Math.sin(f + 2 * dd)
                + 0.017 * Math.sin(2 * mm + f);
        r += -0.58 * Math.cos(mm - 2 * dd) - 0.46 * Math.cos(2 * dd);
        return new double[]{normalize(lon), lat, r};
    }

    /** Days since 1999-12-31 00:00 UT, the epoch of Schlyter's elements. */
    private static double daysSince2000(long millis) {
        return millis / 86400000.0 + 2440587.5 - 2451543.5;
    }

    private static double normalize(double degrees) {
        double value = degrees % 360;
        return value < 0 ? value + 360 : value;
    }
}
