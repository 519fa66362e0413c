/*
 * Formats byte counts as short, human readable sizes.
 */
package com.dravomex.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * Sizes below one unit as "N B"; others with one decimal, in powers of 1000 (kB, MB, ...) when
     * si is set, else of 1024 (KiB, MiB, ...).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        // exp is capped at 6, so the prefix index stays within the six letters; for example 1536
        // with si false divides once, to 1.5, giving "1.5 KiB".
        while (value >= unit && exp < 6) {
            value /= unit;
            exp++;
        }
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }
}
