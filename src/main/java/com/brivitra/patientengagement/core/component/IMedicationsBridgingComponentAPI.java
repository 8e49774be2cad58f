package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Check isBridgingEnabled() before using createMedicationsFragment. The fragment uses the given
 * context to open the medications component.
 */
public interface IMedicationsBridgingComponentAPI extends IComponentAPI {
    /**
     * Returns whether the medications component should be bridged or not.
     *
     * @return whether the medications component should be bridged or not.
     */
    boolean isBridgingEnabled();

    /**
     * Returns a fragment that bridges to the medications component.
     *
     * @param context Context used by the fragment to open the medications component.
     *
     * @return a fragment that bridges to the medications component.
     */
    Fragment createMedicationsFragment(Context context);
}
