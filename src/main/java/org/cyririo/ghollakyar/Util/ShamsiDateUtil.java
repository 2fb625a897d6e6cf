/*
 * getCurrentShamsiDate and GetCurrentShamsiYear both read the device's local date through today()
 * and convert it with toShamsi.
 */
package org.cyririo.ghollakyar.Util;

import java.util.Calendar;
import java.util.Locale;

/** Today's date in the Solar Hijri (Shamsi) calendar, as "yyyy/MM/dd" with Latin digits. */
public class ShamsiDateUtil {

    /**
     * Days in the Gregorian months before each month of a common year; February 29 is counted by
     * the leap terms below.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public static String getCurrentShamsiDate() {
        int[] j = today();
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    public static int GetCurrentShamsiYear() {
        return today()[0];
    }

    private static int[] today() {
        Calendar c = Calendar.getInstance();
        return toShamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Gregorian year, month (1-12) and day to Shamsi {year, month, day}. */
    static int[] toShamsi(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        // Counting leap years up to gy+1 from March on adds the leap day only once it has passed.
        // Example: 2024-03-20 gives 1094997 days.
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        // For that example, 90 cycles of 12053 days give 1375, then 7 four-year blocks give 1403
        // with 0 days left, so 1403/01/01.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        // The first six months have 31 days (remainders 0 to 185), the rest have 30.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
