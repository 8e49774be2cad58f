package epic.mychart.android.library.api.geolocation;

import android.content.Context;
import android.os.Build;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.geofence.GeofenceManager;
import epic.mychart.android.library.geofence.GeofenceUpdateResult;
import epic.mychart.android.library.geofence.MonitoredGeofence;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Management object for Appointment Monitoring.
 */
public class WPAPIAppointmentLocationManager {

    /**
     * Static-only manager; not meant to be instantiated.
     */
    private WPAPIAppointmentLocationManager() { }

    /**
     * Gets a WPAccessResult object representing the result of gaining access to appointment monitoring.
     *
     * @param context The Context object (ex. ApplicationContext)
     * @return The result of the access attempt
     */
    public static WPAccessResult accessResultForAppointmentMonitoring(Context context) {
        // Must be logged in
        if (!AuthenticationUtil.isLoggedIn()) {
            // The checks run in a fixed order and the first failing one decides the result. A
            // logged-out user always gets NOT_AUTHENTICATED, whatever else is missing.
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // The server must be updated
        if (!GeofenceManager.isServerSupported()) {
            // The API level is only checked when server support is missing. Below API 21 that case
            // is reported as a device limit rather than a missing server update.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return WPAccessResult.DEVICE_VERSION_NOT_SUPPORTED;
            }
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // Security must be enabled
        if (!GeofenceManager.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        // If location permission is denied, they can't allow access
        if (!PermissionUtil.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            return WPAccessResult.MISSING_APP_PERMISSION;
        }

        // If the setting is available but disabled, this is unavailable.
        if (GeofenceManager.isSettingAvailable() && !GeofenceManager.isSettingEnabled()) {
            return WPAccessResult.FEATURE_SETTING_DISABLED;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Requests an update to appointment monitoring. An update to appointment monitoring includes
     * updating the user's currently monitored appointment if it is different from the past one.
     *
     * This should be called when the user creates or cancels an appointment that was their
     * previously monitored appointment.
     *
     * @param context  A Context object (ex. ApplicationContext)
     * @param callback An IWPMonitoredAppointmentUpdateCallback instance which will be notified
     *                 once the request for update is complete.
     */
    @SuppressWarnings("unused")
    public static void requestUpdateForMonitoredAppointment(Context context, final IWPMonitoredAppointmentUpdateCallback callback) {
        // When access is not allowed, no update is requested and the callback is never called, so
        // callers must not wait on it.
        if (accessResultForAppointmentMonitoring(context) == WPAccessResult.ACCESS_ALLOWED) {
            GeofenceManager.requestUpdate(context, new GeofenceManager.GeofenceUpdateListener() {
                @Override
                public void didFinishUpdate(GeofenceUpdateResult updateResult) {
                    // The update result is handed on as the IWPAppointment the callback expects.
                    callback.didFinishUpdate(updateResult);
                }
            });
        }
    }

    /**
     * Gets the IWPAppointment that the device is actively monitoring (if there is one).
     *
     * @param context A Context object (ex. ApplicationContext)
     * @return An IWPAppointment instance for the appointment being monitored, otherwise null.
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        IWPAppointment iwpAppointment = null;
        // Looks up the geofence for the current session user.
        MonitoredGeofence geofence = GeofenceManager.getInstance().getMonitoredGeofence(context, SessionState.getCurrentUser());
        // A null geofence, or one that does not implement IWPAppointment, gives a null result.
        if (geofence instanceof IWPAppointment) {
            iwpAppointment = (IWPAppointment) geofence;
        }

        return iwpAppointment;
    }

    /**
     * An interface to implement to be notified whenever the device has updated its currently
     * monitored appointment. This should be called after requestUpdateForMonitoredAppointment()
     * has been called.
     */
    public interface IWPMonitoredAppointmentUpdateCallback {

        /**
         * This method will be called when an update has finished.
         *
         * @param updatedAppointment The appointment that has updated.
         */
        void didFinishUpdate(IWPAppointment updatedAppointment);
    }

    /**
     * Classes implementing this callback will handle appointment arrived events triggered  by the device's
     * GeofenceManager.
     */
    @SuppressWarnings("unused")
    public interface IWPAppointmentArrivalCallback {
        /**
         * This method is called when a monitored appointment has been "arrived at".
         * @param context       A Context object (ex. ApplicationContext)
         * @param appointment   The appointment that has been arrived at
         */
        void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment);
    }
}
