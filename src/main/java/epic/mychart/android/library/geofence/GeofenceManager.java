/*
 * Decides whether appointment-arrival monitoring may run, fetches the appointment to watch from
 * the server, and keeps one watched appointment per user. requestUpdate sends the request and
 * passes the answer to setMonitoredGeofence. That method stores the appointment as JSON in a
 * private SharedPreferences file, keyed by user ID, and replaces the platform proximity alert with
 * one for the new place. The alert's broadcast targets GeofenceArrivalReceiver with the user ID.
 * onArrival takes such an ID, reads the stored appointment back and hands it to MyChartManager.
 * The monitoring settings and the stored appointments share that one preferences file, under two
 * key prefixes each followed by the user ID.
 */
package epic.mychart.android.library.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.Patient;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.general.User;
import epic.mychart.android.library.utilities.AppUtils;

/**
 * Appointment monitoring: whether the session allows it, and asking the server for the
 * appointment to watch. Its instance keeps the monitored appointment of each user and watches
 * its place with the platform's proximity alert; entering it is reported as an arrival.
 */
public final class GeofenceManager {
    /**
     * Name of the patient security point that isSecurityEnabled checks.
     */
    private static final String SECURITY_POINT = "APPTARRIVAL";
    /**
     * Prefix of the per-user settings key; the user ID is appended, so each user on the device
     * keeps a separate choice.
     */
    private static final String KEY_SETTING = "MonitoringEnabled_";
    private static final String PREFERENCES = "epic.mychart.android.library.geofence";
    /**
     * Extra that carries the user ID in the arrival broadcast; it is package-private so code in
     * this package can read it back.
     */
    static final String EXTRA_USER_ID = "epic.mychart.android.library.geofence.USER_ID";
    /**
     * Prefix of the per-user key under which the monitored appointment is kept as JSON.
     */
    private static final String KEY_GEOFENCE = "MonitoredGeofence_";
    /**
     * Created eagerly when the class loads; the class has no instance fields, so this single
     * instance only serves as the receiver for the instance methods.
     */
    private static final GeofenceManager instance = new GeofenceManager();

    public static GeofenceManager getInstance() {
        return instance;
    }

    private GeofenceManager() {
    }

    /**
     * Asks AppUtils whether the APPOINTMENT_ARRIVAL feature of AuthenticateResponse is present.
     */
    public static boolean isServerSupported() {
        return AppUtils.hasFeature(AuthenticateResponse.Feature.APPOINTMENT_ARRIVAL);
    }

    public static boolean isSecurityEnabled() {
        // False when there is no current patient; otherwise the patient's access to the security
        // point decides.
        Patient patient = SessionState.getCurrentPatient();
        return patient != null && patient.checkAccess(SECURITY_POINT);
    }

    /**
     * Whether the signed-in user has stored a choice about appointment monitoring.
     */
    public static boolean isSettingAvailable() {
        // Null only when MyChartManager has no context, and then no choice counts as stored.
        SharedPreferences preferences = getPreferences();
        return preferences != null && SessionState.getCurrentUser() != null && preferences.contains(KEY_SETTING + SessionState.getCurrentUser().getId());
    }

    /**
     * The signed-in user's choice; monitoring is on until the user turns it off.
     */
    public static boolean isSettingEnabled() {
        SharedPreferences preferences = getPreferences();
        // Defaults to true in three cases: no context, no signed-in user, or no key stored for
        // that user.
        return preferences == null || SessionState.getCurrentUser() == null || preferences.getBoolean(KEY_SETTING + SessionState.getCurrentUser().getId(), true);
    }

    private static SharedPreferences getPreferences() {
        // Returns null instead of failing when the library holds no context, so the static setting
        // checks still work without one.
        Context context = MyChartManager.getContext();
        return context == null ? null : getPreferences(context);
    }

    /**
     * Asks the server for the current patient's next appointment with a place, monitors it
     * instead of the one before, and reports it; null when there is none or the server could not
     * be asked.
     */
    public static void requestUpdate(final Context context, final GeofenceUpdateListener listener) {
        // Captured once here so the callbacks store the result for the user who asked, even if the
        // session changes before the answer arrives. Both the user and the patient are
        // dereferenced below without a check, so a signed-in session is required.
        final User user = SessionState.getCurrentUser();
        Patient patient = SessionState.getCurrentPatient();
        PatientContext patientContext = SessionState.getPatientContext();
        String baseUrl = patient.getUrl(UrlType.Interconnect);
        // The patient's own Interconnect URL wins; a blank one falls back to the app-wide URL from
        // UrlProvider.
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // The path is the base URL, then "_2019/", the patient index and the endpoint name; for
        // example, base B and index 0 give B_2019/0/Appointments/GetMonitoredAppointment.
        new WebService<GeofenceUpdateResult>()
                .setUrl(baseUrl + "_2019/" + patient.getIndex() + "/Appointments/GetMonitoredAppointment")
                .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                .setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
                .addHeader("X-Epic-Locale", user.getLocale())
                .addHeader("X-Epic-DeviceID", user.getDeviceId())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GeofenceUpdateResult.class, patientContext))
                .setCompleteListener(new OnWebServiceCompleteListener<GeofenceUpdateResult>() {
                    @Override
                    public void onComplete(GeofenceUpdateResult result) {
                        // A missing result and a result without an appointment both end in null,
                        // so either one clears the user's stored appointment and alert.
                        MonitoredGeofence geofence = result == null ? null : result.getAppointment();
                        getInstance().setMonitoredGeofence(context, user, geofence);
                        // The listener gets the whole result only when it has an appointment;
                        // otherwise it gets null, the same as on the error path.
                        listener.didFinishUpdate(geofence == null ? null : result);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
                        // A failed request leaves the stored appointment and its alert as they
                        // were.
                        listener.didFinishUpdate(null);
                    }
                })
                .execute();
    }

    /**
     * Asks the server again for the appointment to monitor, e.g. after one was cancelled: unless
     * forced, only while an appointment is monitored. Nothing is asked while monitoring is not
     * allowed.
     */
    public static void updateGeofences(boolean force) {
        Context context = MyChartManager.getContext();
        // A missing context, or any access result other than ACCESS_ALLOWED, stops here before any
        // network call.
        if (context == null || WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context) != WPAccessResult.ACCESS_ALLOWED) {
            return;
        }
        // Without force, no request is made for a user with nothing monitored;
        // getMonitoredGeofence also returns null for a null user, so then only force sends one.
        if (force || getInstance().getMonitoredGeofence(context, SessionState.getCurrentUser()) != null) {
            // The answer matters only for requestUpdate's side effect of storing the new
            // appointment, so this listener does nothing.
            requestUpdate(context, new GeofenceUpdateListener() {
                @Override
                public void didFinishUpdate(GeofenceUpdateResult updateResult) {
                }
            });
        }
    }

    /**
     * Null when the user has no monitored appointment.
     */
    public MonitoredGeofence getMonitoredGeofence(Context context, User user) {
        // A null user skips the preferences lookup entirely.
        return user == null ? null : getMonitoredGeofence(context, user.getId());
    }

    private MonitoredGeofence getMonitoredGeofence(Context context, String userId) {
        // A user who never had an appointment stored gives null without any parsing.
        String json = getPreferences(context).getString(KEY_GEOFENCE + userId, null);
        // Gson rebuilds the object from the JSON that setMonitoredGeofence wrote, so stored data
        // reads back only while the fields keep their serialized names.
        return json == null ? null : GsonUtil.createGson().fromJson(json, MonitoredGeofence.class);
    }

    /**
     * Replaces the user's monitored appointment and its proximity alert; null stops monitoring.
     * Needs the location permission, which the access check asks for.
     */
    @SuppressLint("MissingPermission")
    void setMonitoredGeofence(Context context, User user, MonitoredGeofence geofence) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The request code is the hash of the user ID. Extras do not distinguish PendingIntents,
        // so it is this code that gives each user a PendingIntent of their own. The same user
        // always gets the same one, which lets removeProximityAlert find the alert set before.
        PendingIntent arrivalIntent = PendingIntent.getBroadcast(context, user.getId().hashCode(),
                new Intent(context, GeofenceArrivalReceiver.class).putExtra(EXTRA_USER_ID, user.getId()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Removing first keeps at most one alert per user; a new appointment replaces the old
        // alert instead of adding a second.
        locationManager.removeProximityAlert(arrivalIntent);
        if (geofence == null) {
            // Null clears the stored appointment; its alert was already removed above.
            getPreferences(context).edit().remove(KEY_GEOFENCE + user.getId()).apply();
            return;
        }
        // Stored before the alert is added, so the appointment is in place by the time the alert
        // can fire.
        getPreferences(context).edit().putString(KEY_GEOFENCE + user.getId(), GsonUtil.createGson().toJson(geofence)).apply();
        // An expiration of -1 keeps the alert until it is removed; latitude, longitude and radius
        // (in meters) come straight from the server's appointment.
        locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(), -1, arrivalIntent);
    }

    /**
     * The user has entered the place of the monitored appointment.
     */
    void onArrival(Context context, String userId) {
        // Looks up the ID from the broadcast rather than the session's user, so the lookup does
        // not depend on who is signed in.
        MonitoredGeofence geofence = getMonitoredGeofence(context, userId);
        // No stored appointment, for example one cleared after the alert fired, means there is
        // nothing to report.
        if (geofence == null) {
            return;
        }
        try {
            MyChartManager.getMyChartManager().onAppointmentArrival(context, geofence);
        } catch (Exception e) {
            // Without an initialized library there is no arrival callback.
        }
    }

    /**
     * The geofence settings and monitored appointments of every user.
     */
    static SharedPreferences getPreferences(Context context) {
        // One private file holds both key prefixes for all users.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Called once per requestUpdate, with null when there is no appointment or the request failed.
     */
    public interface GeofenceUpdateListener {
        void didFinishUpdate(GeofenceUpdateResult updateResult);
    }
}
