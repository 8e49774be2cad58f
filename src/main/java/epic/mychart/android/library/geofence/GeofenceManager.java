package epic.mychart.android.library.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.session.PatientContext;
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
 * appointment to watch.
 */
public final class GeofenceManager {
    private static final String SECURITY_POINT = "APPTARRIVAL";
    private static final String KEY_SETTING = "MonitoringEnabled_";

    private GeofenceManager() {
    }

    public static boolean isServerSupported() {
        return AppUtils.hasFeature(AuthenticateResponse.Feature.APPOINTMENT_ARRIVAL);
    }

    public static boolean isSecurityEnabled() {
        Patient patient = SessionState.getCurrentPatient();
        return patient != null && patient.checkAccess(SECURITY_POINT);
    }

    /**
     * Whether the signed-in user has stored a choice about appointment monitoring.
     */
    public static boolean isSettingAvailable() {
        SharedPreferences preferences = getPreferences();
        return preferences != null && SessionState.getCurrentUser() != null && preferences.contains(KEY_SETTING + SessionState.getCurrentUser().getId());
    }

    /**
     * The signed-in user's choice; monitoring is on until the user turns it off.
     */
    public static boolean isSettingEnabled() {
        SharedPreferences preferences = getPreferences();
        return preferences == null || SessionState.getCurrentUser() == null || preferences.getBoolean(KEY_SETTING + SessionState.getCurrentUser().getId(), true);
    }

    private static SharedPreferences getPreferences() {
        Context context = MyChartManager.getContext();
        return context == null ? null : GeofenceManager2.getPreferences(context);
    }

    /**
     * Asks the server for the current patient's next appointment with a place, monitors it
     * instead of the one before, and reports it; null when there is none or the server could not
     * be asked.
     */
    public static void requestUpdate(final Context context, final GeofenceUpdateListener listener) {
        final User user = SessionState.getCurrentUser();
        Patient patient = SessionState.getCurrentPatient();
        PatientContext patientContext = SessionState.getPatientContext();
        String baseUrl = patient.getUrl(UrlType.Interconnect);
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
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
                        MonitoredGeofence geofence = result == null ? null : result.getAppointment();
                        GeofenceManager2.getInstance().setMonitoredGeofence(context, user, geofence);
                        listener.didFinishUpdate(geofence == null ? null : result);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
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
        if (context == null || WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context) != WPAccessResult.ACCESS_ALLOWED) {
            return;
        }
        if (force || GeofenceManager2.getInstance().getMonitoredGeofence(context, SessionState.getCurrentUser()) != null) {
            requestUpdate(context, new GeofenceUpdateListener() {
                @Override
                public void didFinishUpdate(GeofenceUpdateResult updateResult) {
                }
            });
        }
    }

    public interface GeofenceUpdateListener {
        void didFinishUpdate(GeofenceUpdateResult updateResult);
    }
}
