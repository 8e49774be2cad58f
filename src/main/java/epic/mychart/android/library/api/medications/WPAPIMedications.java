package epic.mychart.android.library.api.medications;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * Provides the ability to query for and launch the Medication list.
 */
public final class WPAPIMedications {
    /**
     * Static-only helper; not meant to be instantiated.
     */
    private WPAPIMedications() { }

    /**
     * Gets the name of the feature
     *
     * @return the name of the feature
     */
    public static String getMyChartNowFeatureName() {
        // Runs none of the access checks below; the descriptor is returned whether or not the user
        // is logged in.
        return SpringboardFeature.MEDICATIONS_LIST.getActivityDescriptor();
    }

    /**
     * Gets a WPAccessResult object representing the result of gaining access to medications.
     *
     * @return The result of the access attempt
     */
    public static WPAccessResult accessResultForMedications() {
        // Must be logged in
        if (!AuthenticationUtil.isLoggedIn()) {
            // Checks run in order and the first failure is returned, so a logged-out user always
            // gets NOT_AUTHENTICATED.
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // The server must be updated
        if (!SpringboardFeature.MEDICATIONS_LIST.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // Security must be enabled
        if (!SpringboardFeature.MEDICATIONS_LIST.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Builds the intent used to launch the medications activity.
     *
     * @param context The Context object (ex. ApplicationContext)
     * @return the intent used to launch the medications activity, otherwise null.
     */
    public static Intent makeMedicationsIntent(Context context) {
        // Any result other than ACCESS_ALLOWED gives null, so callers must check before starting
        // the activity.
        if (accessResultForMedications() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return new Intent(context, SpringboardFeature.MEDICATIONS_LIST.getActivityClass());
    }
}
