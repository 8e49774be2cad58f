package epic.mychart.android.library.api.general;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * This class is for internal use to provide access to the initialization of MyChart related
 *     settings throughout the SDK.
 */
public class WPAPIMyChartLibrary extends MyChartManager {

    /**
     * Null until set; getAppointmentArrivalCallback() then falls back to the base class value.
     */
    private WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback appointmentArrivalCallback;
    private Class<? extends Activity> mainActivityClass = null;
    /**
     * A null value here is only returned when useCustomIdleTimeoutActivityClass is true.
     */
    private Class<? extends Activity> idleTimeoutActivityClass = null;

    /**
     * Separate from idleTimeoutActivityClass so that an explicit null custom class is kept rather
     * than treated as "use the default".
     */
    private boolean useCustomIdleTimeoutActivityClass = false;

    /**
     * Only created through initializeMyChartLibrary, which keeps a single instance in
     * sMyChartManager.
     */
    private WPAPIMyChartLibrary() { }

    /**
     * Gets the WPAPIMyChartLibrary singleton
     *
     * @return {@link WPAPIMyChartLibrary} The singleton, or null if none is initialized
     */
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // Returns null both before initialization and when the shared manager is a different
        // MyChartManager subclass.
        if (sMyChartManager == null || !(sMyChartManager instanceof WPAPIMyChartLibrary)) {
            return null;
        }

        return (WPAPIMyChartLibrary) sMyChartManager;
    }

    /**
     * Initializes a WPAPIMyChartLibrary singleton
     *
     * @param application
     * @throws Exception if the library is already initialized
     */
    public static void initializeMyChartLibrary(Application application) throws Exception {
        // Initialization is allowed once. Any existing manager, even of another subclass, makes
        // this throw.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        // The field is assigned before init() runs, so anything reading sMyChartManager during
        // init already finds this instance. If init() throws, the field stays set and a retry
        // throws "already initialized".
        sMyChartManager = new WPAPIMyChartLibrary();
        sMyChartManager.init(application);
    }

    /**
     * Whether screenshots are enabled in the app. This works by setting/clearing
     * the WindowManager.LayoutParams.FLAG_SECURE for all activities of the MyChart app.
     *
     * @return {boolean} true if enabled
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public static boolean isScreenshotEnabled() throws Exception {
        return getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Sets whether screenshots are enabled or disabled. If disabled, this works by setting the
     * WindowManager.LayoutParams.FLAG_SECURE for all activities of the MyChart app.
     *
     * @param activity In case the app is disabling screenshots, show a disclaimer alert once that
     *                 screenshots have been disabled.
     * @param isEnabled true if enabled
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public static void setScreenshotEnabled(Activity activity, boolean isEnabled) throws Exception {
        getMyChartManager().setScreenshotEnabledInternal(activity, isEnabled);
    }

    ////////////////////
    // Class Overridden Methods / Properties
    ////////////////////

    /**
     * Developer's custom class of main activity intent
     * @param classActivity Activity class that extends Activity
     */
    public void setMainActivityClass(Class<? extends Activity> classActivity) {
        // Passing null restores the default main activity, because the getter falls back when this
        // is null.
        mainActivityClass = classActivity;
    }

    /**
     * Overrides the activity class returned in MyChartManager (super)
     * that allows the developer to use their own main activity
     */
    @Override
    protected Class<? extends Activity> getMainActivityClass() {
        // Null means no custom class, so the base class choice is used.
        if(mainActivityClass != null){
            return mainActivityClass;
        } else {
            return super.getMainActivityClass();
        }
    }

    /**
     * Developer's custom class of idle time out activity intent
     * @param classActivity Activity class that extends Activity
     */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> classActivity) {
        // Marks the class as custom even when it is null, so the getter returns null instead of
        // the base class default.
        idleTimeoutActivityClass = classActivity;
        useCustomIdleTimeoutActivityClass = true;
    }

    /**
     * Sets the Idle Timeout Activity Class back to default
     */
    public void useDefaultIdleTimeoutActivityClass() {
        // Both fields are reset together; clearing only the class would still return null from the
        // getter.
        idleTimeoutActivityClass = null;
        useCustomIdleTimeoutActivityClass = false;
    }

    /**
     * Overrides the activity class returned in MyChartManager (super)
     * that allows the developer to use their own idle time out activity
     */
    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // Decided by the flag, not by a null check, unlike the main activity and arrival callback
        // getters.
        if(useCustomIdleTimeoutActivityClass){
            return idleTimeoutActivityClass;
        } else {
            return super.getIdleTimeoutActivityClass();
        }
    }

    /**
     * Set an appointment arrival callback to be used when a monitored appointment arrival event is
     * intercepted.
     * @param callback an IWPAppointmentArrivalCallback instance
     */
    public void setAppointmentArrivalCallback(WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback callback) {
        appointmentArrivalCallback = callback;
    }

    /**
     * Overrides the IWPAppointmentArrivalCallback returned in MyChartManager (super)
     * @return the custom callback if one is set, otherwise the one from MyChartManager
     */
    @Override
    protected WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback getAppointmentArrivalCallback(){
        // A null custom callback falls back to the one from MyChartManager.
        if(appointmentArrivalCallback != null) {
            return appointmentArrivalCallback;
        } else {
            return super.getAppointmentArrivalCallback();
        }
    }

    /**
     * Overrides the locale used for the MyChart framework localized text.
     *
     * @param context Context of the Activity / Application
     * @param locale  Locale object that contains the desired string localization
     */
    public void setLanguageLocaleOverride(Context context, Locale locale) {
        setLanguageLocaleOverrideInternal(context, locale);
    }

    /**
     * Overrides the MyChart framework formatter locale behavior. For example, locale of
     * French will set proper formatting of number patterns while the language remains English.
     *
     * @param context Context of the Activity / Application
     * @param locale Locale object that contains the desired formatting
     */
    public void setFormatterLocaleOverride(Context context, Locale locale) {
        setFormatterLocaleOverrideInternal(context, locale);
    }

    /**
     * Get any manual override of the language locale.
     *
     * @return Locale override, or null if none set.
     */
    public Locale getLanguageLocaleOverride() {
        // Returns only an explicit override, null if none; getMyChartLanguageLocale() gives the
        // locale actually in use.
        return getLanguageLocaleOverrideInternal();
    }

    /**
     * Get any Locale override set to specifically affect how formatter classes within MyChart
     * will operate.
     *
     * @return Locale set in MyChart via WPAPIMyChartLibrary.setFormatterLocaleOverride method or null if none set.
     */
    public Locale getFormatterLocaleOverride() {
        return getFormatterLocaleOverrideInternal();
    }

    /**
     * Get the Locale MyChart uses for its language.
     *
     * @return Locale used for MyChart text.
     */
    public Locale getMyChartLanguageLocale() {
        // The effective language locale, whether or not an override is set.
        return getMyChartLanguageLocaleInternal();
    }

    /**
     * Get the Locale MyChart uses for its formatters.
     *
     * @return Locale used for date/time string formats.
     */
    public Locale getMyChartFormatterLocale() {
        // The effective formatter locale, which may differ from the language locale when a
        // formatter override is set.
        return getMyChartFormatterLocaleInternal();
    }
}
