package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import com.brivitra.patientengagement.core.R;

/**
 * <p>Utility methods for interacting with {@link String}s</p>
 */
public class StringUtils {
    /**
     * <p>Determine if a String is considered blank, where "blank" is defined as either null, empty, or containing
     * only whitespace.</p>
     *
     * @param s the {@link CharSequence} to test.
     * @return True if s is null, empty, or only contains whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        // Trimming means "  \t" counts as blank, the same as null and "".
        return s == null || s.toString().trim().isEmpty();
    }

    /**
     * Determine if two Strings are considered equal, where two null Strings are equal. One null
     * String and one non-null String are considered not equal.
     *
     * @param s1 The first String.
     * @param s2 The second String.
     * @return True if both string arguments are null, or if both s1 and s2 are non-null and s1.equals(s2) is true.
     */
    public static boolean equalsNullSafe(String s1, String s2) {
        // Both null compares equal. A null s1 never calls equals, and a null s2 with a non-null s1
        // is false.
        if (s1 == null) {
            return (s2 == null);
        }
        return s1.equals(s2);
    }

    /**
     * Capitalize the first character of a string.
     *
     * @param s The String whose first character should be capitalized.
     * @return The given String with the first character forced into uppercase.
     */
    public static String capitalize(String s) {
        // Null input returns "", never null, so callers can concatenate the result directly.
        if (s == null) {
            return "";
        }
        switch (s.length()) {
            case 0:
                return "";
            case 1:
                return Character.toString(Character.toUpperCase(s.charAt(0)));
            default:
                // Only the first char is upper-cased and the rest is kept as is, so "mY" becomes
                // "MY".
                return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
    }

    /**
     * Created on first RTL use and then shared by every later call.
     */
    private static BidiFormatter bidiFormatter;

    /**
     * This method sandwiches the String or char sequence
     * inserted in between bi-directional isolate control characters
     * ensuring appropriate RTL behavior and separation of other elements
     * that are read in LTR mode. This is especially handy for arguments
     * in String format keys which are returned by String.format methods.
     * <p>
     * Doesn't format unless user's display language is RTL.
     * <p>
     * Limitation: This only provides a method call that requires context
     * For implementation. If a String needs format for RTL behavior
     * On a SpannableString, please handle that separately.
     *
     * @param context  the current context that provides resource info
     * @param toFormat the string or string arg to format
     * @return the RTL formatted value if RTL is enabled. Otherwise, returns argument value unmodified.
     */
    public static String bidiFormat(Context context, String toFormat) {
        // Non-RTL languages get the input back unchanged, so LTR callers pay no cost.
        if (context.getResources() != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            if (bidiFormatter == null) {
                bidiFormatter = BidiFormatter.getInstance();
            }
            return bidiFormatter.unicodeWrap(toFormat, TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
        } else {
            return toFormat;
        }
    }

    /**
     * Used to provide strings from string resources in a bi-directional aware context.
     *
     * @param context    The context to get the resource from
     * @param id         The resource id
     * @param formatArgs Any format args required in the string. Any string args provided
     *                   Get wrapped in format isolate control characters when necessary
     *                   to provide proper reading for the value in RTL mode.
     * @return The correctly formatted string for the current language direction
     */
    public static String getFormattedString(Context context, int id, Object... formatArgs) {
        //if RTL mode, wrap string values in format control isolate chars to aid in directional accuracy when generating strings.
        if (context.getResources() != null && context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // String arguments in the caller's own array are replaced in place, so the array holds
            // the wrapped values after this returns. Non-String arguments are left alone.
            if (formatArgs != null) {
                for (int i = 0; i < formatArgs.length; i++) {
                    if (formatArgs[i] instanceof String) {
                        formatArgs[i] = StringUtils.bidiFormat(context, formatArgs[i].toString());
                    }
                }
            }
            // Each argument is wrapped, and then the whole formatted result is wrapped again.
            return StringUtils.bidiFormat(context, context.getString(id, formatArgs));
        } else {
            return context.getString(id, formatArgs);
        }
    }

    /**
     * Utility to join two objects with a slash in a null-safe manner.
     *
     * @param numerator The object to go before the slash. Okay to be null.
     * @param denominator The object to go after the slash. Okay to be null.
     * @param <TNum> The type of the numerator.
     * @param <TDen> The type of the denominator.
     * @return [numerator]/[denominator]. IF any of the input args are null, string "null" will be inserted for the value
     *   according to the java string method specification of String.valueOf()
     */
    public static <TNum, TDen> String joinWithSlash(TNum numerator, TDen denominator) {
        // String.valueOf keeps nulls readable, so (3, null) gives "3/null".
        return String.valueOf(numerator) + "/" + String.valueOf(denominator);
    }


}
