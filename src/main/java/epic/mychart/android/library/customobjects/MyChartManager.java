/*
 * Keeps the library-wide instance in sMyChartManager, which must hold an instance that has run
 * init before the static getters return anything useful. init loads saved settings from private
 * shared preferences, applies the locales, sets the server URL, registers every component API and
 * hooks the activity lifecycle callbacks. The callbacks track live activities through weak
 * references and apply the locales and screenshot setting to each library activity. They also
 * count started activities, so that a return from the background after the idle timeout signs the
 * user out. The screenshot and locale setters save their value and then reapply it.
 */
package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponent;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.TestResultDetailComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.appointments.AppointmentComponentAPI;
import epic.mychart.android.library.community.ManageMyAccountComponentAPI;
import epic.mychart.android.library.general.DeepLinkComponentAPI;
import epic.mychart.android.library.login.LoginActivity;
import epic.mychart.android.library.mychartref.MyChartRefComponentAPI;
import epic.mychart.android.library.springboard.MedicationsComponentAPI;
import epic.mychart.android.library.springboard.ProblemListComponentAPI;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The library's singleton: started once by the host app, it keeps the application context and
 * the settings (screenshots, language and formatter locales), points the web services at the
 * server setting, registers the component APIs, and watches the app's activities to apply
 * FLAG_SECURE, the locales and the idle timeout.
 */
public class MyChartManager {
    /**
     * Nothing in this class assigns it; the static methods treat null as the library not being
     * initialized.
     */
    protected static MyChartManager sMyChartManager;

    private static final String PREFERENCES = "epic.mychart.android.library.MyChartManager";
    private static final String KEY_SCREENSHOT_ENABLED = "ScreenshotEnabled";
    private static final String KEY_SCREENSHOT_DISCLAIMER_SHOWN = "ScreenshotDisclaimerShown";
    private static final String KEY_LANGUAGE_LOCALE = "LanguageLocale";
    private static final String KEY_FORMATTER_LOCALE = "FormatterLocale";
    private static final String KEY_DEVICE_ID = "DeviceId";
    /**
     * 15 × 60 × 1000 = 900000 ms, fifteen minutes.
     */
    private static final long IDLE_TIMEOUT_MS = 15 * 60 * 1000;

    private Application application;
    private SharedPreferences preferences;
    private boolean screenshotEnabled = true;
    /**
     * Null means no override, so the device language is used.
     */
    private Locale languageLocaleOverride;
    private Locale formatterLocaleOverride;
    /**
     * Captured in init before applyLocales changes the format default, so removing the formatter
     * override can restore the device's own format locale.
     */
    private Locale deviceFormatterLocale;
    /**
     * Weak references keep the manager from holding destroyed activities alive. Cleared entries
     * are pruned by getActivities and onActivityDestroyed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Activities started minus activities stopped, across the whole app; it is 0 exactly when none
     * of the app's activities is started.
     */
    private int startedActivities;
    /**
     * The elapsedRealtime value when the count last fell to 0. A value of 0 means the app has not
     * gone to the background since init.
     */
    private long backgroundSince;

    protected MyChartManager() {
    }

    /**
     * Unlike getContext and getDeviceId, which return null, this throws when there is no instance.
     */
    public static MyChartManager getMyChartManager() throws Exception {
        if (sMyChartManager == null) {
            throw new Exception("The MyChart Library is not initialized");
        }
        return sMyChartManager;
    }

    /**
     * The application context, or null before the library is initialized.
     */
    public static Context getContext() {
        return sMyChartManager == null ? null : sMyChartManager.application;
    }

    /**
     * An ID made once for this installation and kept in the library's settings.
     */
    public static String getDeviceId() {
        if (sMyChartManager == null) {
            return null;
        }
        SharedPreferences preferences = sMyChartManager.preferences;
        // The ID is made on first request, not in init, and reused for as long as the preferences
        // keep it. apply saves it in the background, but the value is returned at once.
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public void init(Application application) {
        this.application = application;
        // Must come before everything that reads preferences, including the readLocale calls
        // below.
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        screenshotEnabled = preferences.getBoolean(KEY_SCREENSHOT_ENABLED, true);
        languageLocaleOverride = readLocale(KEY_LANGUAGE_LOCALE);
        formatterLocaleOverride = readLocale(KEY_FORMATTER_LOCALE);
        // Below Android N there is no separate format category, and applyLocales leaves the format
        // default alone there.
        deviceFormatterLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Locale.getDefault(Locale.Category.FORMAT) : Locale.getDefault();
        applyLocales(application);

        // The server URL comes from a string resource, so a host app can change it by overriding
        // wp_server_url.
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, application.getString(R.string.wp_server_url));
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.DeepLinkManager, new DeepLinkComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartRef, new MyChartRefComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Medications, new MedicationsComponentAPI());
        // Both keys get their own instance of the same class.
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MedicationsBridging, new MedicationsComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HappeningSoon, new HappeningSoonComponent());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Education, new EducationComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ToDo, new ToDoComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TestResultDetail, new TestResultDetailComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Appointment, new AppointmentComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HappyTogether, new ManageMyAccountComponentAPI());
        // Registered last, so only activities created after init are tracked and given the
        // settings.
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    ////////////////////
    // Screenshots
    ////////////////////

    public boolean isScreenshotEnabledInternal() {
        return screenshotEnabled;
    }

    /**
     * Applies the setting to every open activity of the library. The first time screenshots are
     * turned off, a disclaimer is shown on the given activity.
     */
    public void setScreenshotEnabledInternal(Activity activity, boolean isEnabled) {
        // Saved first, then applied to live activities. applyScreenshotSetting skips activities
        // outside the library, so the host app's own windows keep their flags.
        screenshotEnabled = isEnabled;
        preferences.edit().putBoolean(KEY_SCREENSHOT_ENABLED, isEnabled).apply();
        for (Activity libraryActivity : getActivities()) {
            applyScreenshotSetting(libraryActivity);
        }
        // The shown flag is saved before the dialog appears, so the disclaimer shows at most once
        // per install even if dismissed at once. Turning screenshots on never shows it.
        if (!isEnabled && activity != null && !preferences.getBoolean(KEY_SCREENSHOT_DISCLAIMER_SHOWN, false)) {
            preferences.edit().putBoolean(KEY_SCREENSHOT_DISCLAIMER_SHOWN, true).apply();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.wp_screenshot_disabled_title)
                    .setMessage(R.string.wp_screenshot_disabled_message)
                    .setPositiveButton(R.string.wp_generic_ok, null)
                    .show();
        }
    }

    private void applyScreenshotSetting(Activity activity) {
        if (!isLibraryActivity(activity)) {
            return;
        }
        if (screenshotEnabled) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays;
            // clearing it allows both again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private static boolean isLibraryActivity(Activity activity) {
        String name = activity.getClass().getName();
        // Library activities are recognized by package prefix alone, covering both the library's
        // and the core packages.
        return name.startsWith("epic.mychart.android.library.") || name.startsWith("com.brivitra.patientengagement.");
    }

    ////////////////////
    // Main, idle timeout and arrival
    ////////////////////

    /**
     * The activity shown after sign-in; by default the library's sign-in screen itself.
     */
    protected Class<? extends Activity> getMainActivityClass() {
        return LoginActivity.class;
    }

    /**
     * The activity shown after the idle timeout signed the user out; null shows nothing.
     */
    protected Class<? extends Activity> getIdleTimeoutActivityClass() {
        return LoginActivity.class;
    }

    protected WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback getAppointmentArrivalCallback() {
        return null;
    }

    /**
     * Starts the main activity after sign-in, unless it is the sign-in screen that asks.
     *
     * @return whether another activity was started.
     */
    public boolean openMainActivity(Activity signInActivity) {
        Class<? extends Activity> mainActivityClass = getMainActivityClass();
        // Nothing is started when there is no main class or when the caller already is the main
        // class. With the default, a call from LoginActivity returns false.
        if (mainActivityClass == null || mainActivityClass.isInstance(signInActivity)) {
            return false;
        }
        signInActivity.startActivity(new Intent(signInActivity, mainActivityClass));
        return true;
    }

    /**
     * Hands the arrival at a monitored appointment to the arrival callback, if there is one.
     */
    public void onAppointmentArrival(Context context, IWPAppointment appointment) {
        WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback callback = getAppointmentArrivalCallback();
        if (callback != null) {
            callback.didArriveForMonitoredAppointment(context, appointment);
        }
    }

    private void onIdleTimeout() {
        // Signs out before anything starts, so the next screen opens signed out.
        // FLAG_ACTIVITY_CLEAR_TASK clears the task's existing activities, and NEW_TASK is required
        // because the application context starts the activity.
        AuthenticationUtil.signOut();
        Class<? extends Activity> idleTimeoutActivityClass = getIdleTimeoutActivityClass();
        if (idleTimeoutActivityClass != null) {
            application.startActivity(new Intent(application, idleTimeoutActivityClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    ////////////////////
    // Locales
    ////////////////////

    protected void setLanguageLocaleOverrideInternal(Context context, Locale locale) {
        // Unlike the formatter setter, this also reapplies to every live activity so their
        // resources load strings in the new language. The format default needs no such pass
        // because Locale.setDefault applies to the whole process.
        languageLocaleOverride = locale;
        writeLocale(KEY_LANGUAGE_LOCALE, locale);
        applyLocales(context.getApplicationContext());
        for (Activity libraryActivity : getActivities()) {
            applyLocales(libraryActivity);
        }
    }

    protected void setFormatterLocaleOverrideInternal(Context context, Locale locale) {
        formatterLocaleOverride = locale;
        writeLocale(KEY_FORMATTER_LOCALE, locale);
        applyLocales(context.getApplicationContext());
    }

    protected Locale getLanguageLocaleOverrideInternal() {
        return languageLocaleOverride;
    }

    protected Locale getFormatterLocaleOverrideInternal() {
        return formatterLocaleOverride;
    }

    /**
     * The language override, else the device's language.
     */
    public Locale getMyChartLanguageLocaleInternal() {
        // Resources.getSystem reads the system configuration, which updateConfiguration on the
        // app's resources does not touch, so this stays the device language even after an override
        // has been applied.
        return languageLocaleOverride != null ? languageLocaleOverride : Resources.getSystem().getConfiguration().locale;
    }

    /**
     * The formatter override, else the language locale.
     */
    protected Locale getMyChartFormatterLocaleInternal() {
        // For example, a language override of "fr" with no formatter override gives "fr" here;
        // with neither override both getters give the device language.
        return formatterLocaleOverride != null ? formatterLocaleOverride : getMyChartLanguageLocaleInternal();
    }

    /**
     * The library's text follows the language locale; dates and numbers are formatted with the
     * formatter override, or as the device formats them when there is none.
     */
    private void applyLocales(Context context) {
        Resources resources = context.getResources();
        // Edits a copy of the current configuration and pushes it back with updateConfiguration,
        // rather than changing the object the resources hold.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getMyChartLanguageLocaleInternal());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sets the process-wide default, so dates and numbers follow it in the host app's code
            // as well as the library's.
            Locale.setDefault(Locale.Category.FORMAT, formatterLocaleOverride != null ? formatterLocaleOverride : deviceFormatterLocale);
        }
    }

    private Locale readLocale(String key) {
        String languageTag = preferences.getString(key, null);
        // Locales are stored as language tags, for example "en-US", which forLanguageTag turns
        // back into the same locale.
        return languageTag == null ? null : Locale.forLanguageTag(languageTag);
    }

    private void writeLocale(String key, Locale locale) {
        if (locale == null) {
            // A null override removes the key, so after a restart readLocale returns null and the
            // device locale is used again.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, locale.toLanguageTag()).apply();
        }
    }

    /**
     * Hands out strong references for this call only, removing any cleared references it meets on
     * the way.
     */
    private List<Activity> getActivities() {
        List<Activity> live = new ArrayList<>();
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null) {
                iterator.remove();
            } else {
                live.add(activity);
            }
        }
        return live;
    }

    /**
     * Applies the settings to each new library activity and signs the user out when the app
     * comes back after the idle timeout.
     */
    private class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every activity is tracked, but the settings go only to library activities.
            activities.add(new WeakReference<>(activity));
            if (isLibraryActivity(activity)) {
                applyLocales(activity);
                applyScreenshotSetting(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the count before this start: 0 means the app was in the
            // background, and a nonzero backgroundSince rules out the first start after init. For
            // example, stopped at 1,000,000 ms and started at 1,950,000 ms gives 950,000 ≥
            // 900,000, so a signed-in user is signed out.
            boolean returning = startedActivities++ == 0 && backgroundSince != 0;
            if (returning && SystemClock.elapsedRealtime() - backgroundSince >= IDLE_TIMEOUT_MS && AuthenticationUtil.isLoggedIn()) {
                onIdleTimeout();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The pre-decrement means only the last stop, which brings the count to 0, stamps the
            // time. elapsedRealtime keeps counting during deep sleep, so time asleep counts toward
            // the timeout.
            if (--startedActivities == 0) {
                backgroundSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity tracked = iterator.next().get();
                // Compares by identity and also drops references that were already cleared.
                if (tracked == null || tracked == activity) {
                    iterator.remove();
                }
            }
        }
    }
}
