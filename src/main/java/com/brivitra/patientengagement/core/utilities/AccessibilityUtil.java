/*
 * Sends spoken accessibility announcements, and silently drops them when the device has no
 * accessibility service enabled.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtil {
    private AccessibilityUtil() {
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // A missing AccessibilityManager counts as disabled, so callers never need their own null
        // check.
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    public static void announceResource(Context context, int resourceId) {
        announce(context, context.getString(resourceId));
    }

    public static void announce(Context context, String text) {
        // Returning early when accessibility is disabled also means the manager fetched below is
        // non-null.
        if (!isAccessibilityEnabled(context) || text == null) { return; }

        // TYPE_ANNOUNCEMENT events carry only text, and the string added here is what an enabled
        // screen reader speaks.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);

        event.getText().add(text);

        AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.sendAccessibilityEvent(event);
    }
}
