package epic.mychart.android.library.api.letters;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * Provides the ability to query for and launch the Letters list.
 */
public class WPAPILetters {
    /**
     * Static-only helper; not meant to be instantiated.
     */
    private WPAPILetters() { }

    /**
     * Gets a WPAccessResult object representing the result of gaining access to letters.
     *
     * @return The result of the access attempt
     */
    public static WPAccessResult accessResultForLetters() {
        // Must be logged in
        if (!AuthenticationUtil.isLoggedIn()) {
            // Checks run in order and the first failure is returned, so a logged-out user always
            // gets NOT_AUTHENTICATED.
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // The server must be updated
        if (!SpringboardFeature.LETTERS.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // Security must be enabled
        if (!SpringboardFeature.LETTERS.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Builds the intent used to launch the letters activity.
     *
     * @param context The Context object (ex. ApplicationContext)
     * @return the intent used to launch the letters activity, otherwise null.
     */
    public static Intent makeLettersIntent(Context context) {
        // Any result other than ACCESS_ALLOWED gives null, so callers must check before starting
        // the activity.
        if (accessResultForLetters() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return new Intent(context, SpringboardFeature.LETTERS.getActivityClass());
    }
}
