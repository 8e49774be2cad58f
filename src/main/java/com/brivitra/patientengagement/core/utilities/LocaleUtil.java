package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.util.Locale;

/**
 * A class to handle special cases regarding getting the locale for the application
 */
@SuppressWarnings("PMD.UseUtilityClass")
public class LocaleUtil {

    /**
     * Returns whether Referral features are supported, and thus whether
     * selected language information will be utilized.
     */
    public static boolean isMyChartRefEnabled() {
        // Returns whether the MyChartRef component reports itself as supported. The component
        // lookup can return null, and then it is not.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        return myChartRef != null && myChartRef.isSupported();
    }

    /*
     * Returns the MyChart Locale given the user's selected language,
     * or the phone's default Locale.
     */
    public static Locale getMyChartLocale() {
        // The component lookup can return null. Either a null component or a null locale falls
        // through to the device default, so the result is never null.
        Locale locale = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class) != null ? ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).getLocale() : null;

        // If the user hasn't selected a language, we will use the phone's default locale
        if (locale == null) {
            locale = Locale.getDefault();
        }

        return locale;
    }

    /**
     * This method returns true if the users Display Language is Right to left.
     *
     * @param context Reference to the application context
     */
    public static boolean isRightToLeft(Context context) {
        // A null context or missing resources reports left-to-right rather than throwing.
        if (context != null && context.getResources() != null) {
            return context.getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left);
        } else {
            return false;
        }
    }

}
