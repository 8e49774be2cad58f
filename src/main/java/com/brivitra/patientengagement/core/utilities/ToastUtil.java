/*
 * A thin wrapper over Toast.makeText that returns the toast unshown, so callers can adjust it
 * before calling show().
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Builds the library's toasts; callers show them.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
