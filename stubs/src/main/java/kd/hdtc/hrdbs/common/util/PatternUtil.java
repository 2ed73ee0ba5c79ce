// Replacement of the shared HR module: format checks.
package kd.hdtc.hrdbs.common.util;

import java.util.regex.Pattern;

public final class PatternUtil {
    private static final Pattern NUMBER = Pattern.compile("^[a-z][a-z0-9_]*$");

    private PatternUtil() {
    }

    /** A field key: a lower-case letter, then lower-case letters, digits or underscores. */
    public static boolean validateNumber(String number) {
        return number != null && NUMBER.matcher(number).matches();
    }
}
