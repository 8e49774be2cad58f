package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A class for general conversion and calculations
 * 
 */

public class UiUtil {

    private UiUtil() {
        // To prevent instantiation and inheritance.
    }

    /**
     * Tint the drawable the given color.
     *
     * @param drawable The drawable to tint.
     * @param color The color to apply to the drawable.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        // SRC_ATOP keeps the drawable's own alpha, so only its opaque pixels take the color.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Drawables from the same resource share state. Mutating first keeps this tint from
        // spreading to other users of that resource.
        drawable.mutate();
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Tint the switch thumb and track to the given color.
     *
     * @param switchToTint The switch to be tinted.
     * @param color The color to apply to the switch
     */
    public static void tintSwitch(SwitchCompat switchToTint, int color) {

        if (switchToTint == null) {
            return;
        }

        int gray = Color.LTGRAY;

        // ColorStateList uses the first matching row. Disabled comes first so a disabled checked
        // switch stays gray. The empty row matches anything, so it must stay last.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };


        int[] thumbColors = new int[]{
                gray,
                color,
                gray
        };

        int[] trackColors = new int[]{
                androidx.core.graphics.ColorUtils.setAlphaComponent(gray, 128), // alpha applied to the track color
                androidx.core.graphics.ColorUtils.setAlphaComponent(color, 64),
                androidx.core.graphics.ColorUtils.setAlphaComponent(gray, 128)
        };

        // Both lists share the states array, so each color array must line up with it index by
        // index.
        ColorStateList thumbTintList = new ColorStateList(states, thumbColors);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(switchToTint.getThumbDrawable(), thumbTintList);

        ColorStateList trackTintList = new ColorStateList(states, trackColors);
        androidx.core.graphics.drawable.DrawableCompat.setTintList(switchToTint.getTrackDrawable(), trackTintList);
    }

    /**
     * Converts (density-independent pixel units) to pixel (physical pixels)
     *
     * @param context Reference to the application context
     * @param dp      Density independent pixel.
     * @return  Physical pixel(cast to float)
     */

    public static float dpToPx(Context context, float dp) {
        // A null context falls back to a fixed density of 2, so 16dp gives 32px.
        if (context != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
        // if the context is null the answer doesn't matter
        // return anything to prevent crashes
        return 2.0f * dp;
    }

    /**
     *    Converts (physical pixel unit) to dp(density-independent pixel units)
     *
     * @param context Reference to the application context
     * @param px      Physical Pixel value to be converted
     * @return        dp(Density independent pixel)
     */
    public static float pxToDp(Context context,float px){
        // The fallback divides by the same 2 as dpToPx, so the two stay inverse: 32px gives 16dp.
        if (context != null) {
            return px / context.getResources().getDisplayMetrics().density;
        }
        return px / 2.0f;
    }

    /**
     * This utility function detects whether a TextView (or subclass) is ellipsized.
     * Assuming that the TextView has already been drawn on screen with appropriate constraints, call this function to
     * determine if the text is clipped.
     * Example: Text in a textview may have any arbitrary width, e.g. a long string like "This is in a monospace font",
     * but it may have a layout (say, determined by the parent view) that limits the visible width to display only ten
     * characters, i.e. "This is in ..." - this function detects that clipping is occurring.
     * @param view The TextView subclass to query for clipping
     * @return Whether or not the view has any clipping in it.
     */
    public static boolean isEllipsized(TextView view) {
        // The layout is null until the view has been laid out, and that reads as not ellipsized.
        Layout layout = view.getLayout();
        if(layout == null) {
            return false;
        }

        int lineCount = layout.getLineCount();
        if(lineCount==0){
            return false;
        }
        // Only the last line's ellipsis count is read.
        int ellipsisCount = layout.getEllipsisCount(lineCount - 1);

        return ellipsisCount > 0;
    }
}
