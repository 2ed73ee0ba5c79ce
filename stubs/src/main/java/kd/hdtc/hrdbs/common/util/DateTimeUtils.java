// Replacement of the shared HR module: date arithmetic.
package kd.hdtc.hrdbs.common.util;

import java.util.Date;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** end - start in the unit: "ms", "s", "m" (minutes), "h", "d"; a null date gives 0. */
    public static long dateDiff(String unit, Date start, Date end) {
        if (start == null || end == null) {
            return 0L;
        }
        long ms = end.getTime() - start.getTime();
        switch (unit == null ? "ms" : unit) {
            case "s":
                return ms / 1000L;
            case "m":
                return ms / 60000L;
            case "h":
                return ms / 3600000L;
            case "d":
                return ms / 86400000L;
            default:
                return ms;
        }
    }
}
