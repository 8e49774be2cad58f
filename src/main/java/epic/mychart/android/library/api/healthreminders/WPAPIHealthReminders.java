package epic.mychart.android.library.api.healthreminders;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AppUtils;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * Provides the ability to query for and launch the Health Reminder list.
 */
@Deprecated
public final class WPAPIHealthReminders {
    /**
     * Static-only helper; not meant to be instantiated.
     */
    private WPAPIHealthReminders() { }

    /**
     * Gets a WPAccessResult object representing the result of gaining access to health reminders.
     *
     * @return WPAccessResult object representing the result of gaining access to health reminders.
     */
    public static WPAccessResult accessResultForHealthReminders() {
        // Must be logged in
        if (!AuthenticationUtil.isLoggedIn()) {
            // Checks run in order and the first failure is returned, so FEATURE_DEPRECATED is only
            // reported once login, server support and security all pass.
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // The server must be updated
        if (!SpringboardFeature.HEALTH_REMINDERS_LIST.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // Security must be enabled
        if (!SpringboardFeature.HEALTH_REMINDERS_LIST.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        // Reported as deprecated when the TODO feature is present
        if (AppUtils.hasFeature(AuthenticateResponse.Feature.TODO)) {
            return WPAccessResult.FEATURE_DEPRECATED;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Builds the intent used to launch the health reminders activity.
     *
     * @param context The Context object (ex. ApplicationContext)
     * @return the intent used to launch the health reminders activity, otherwise null.
     */
    public static Intent makeHealthRemindersIntent(Context context) {
        // A deprecated result still yields an intent, so the list can be launched while being
        // reported as deprecated. Every other result gives null.
        if (accessResultForHealthReminders() != WPAccessResult.ACCESS_ALLOWED &&
                accessResultForHealthReminders() != WPAccessResult.FEATURE_DEPRECATED) {
            return null;
        }
        return new Intent(context, SpringboardFeature.HEALTH_REMINDERS_LIST.getActivityClass());
    }
}
