package epic.mychart.android.library.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.User;

/**
 * Keeps the monitored appointment of each user and watches its place with the platform's
 * proximity alert; entering it is reported as an arrival.
 */
public class GeofenceManager2 {
    private static final String PREFERENCES = "epic.mychart.android.library.geofence";
    static final String EXTRA_USER_ID = "epic.mychart.android.library.geofence.USER_ID";
    private static final String KEY_GEOFENCE = "MonitoredGeofence_";
    private static final GeofenceManager2 instance = new GeofenceManager2();

    public static GeofenceManager2 getInstance() {
        return instance;
    }

    private GeofenceManager2() {
    }

    /**
     * Null when the user has no monitored appointment.
     */
    public MonitoredGeofence getMonitoredGeofence(Context context, User user) {
        return user == null ? null : getMonitoredGeofence(context, user.getId());
    }

    private MonitoredGeofence getMonitoredGeofence(Context context, String userId) {
        String json = getPreferences(context).getString(KEY_GEOFENCE + userId, null);
        return json == null ? null : GsonUtil.createGson().fromJson(json, MonitoredGeofence.class);
    }

    /**
     * Replaces the user's monitored appointment and its proximity alert; null stops monitoring.
     * Needs the location permission, which the access check asks for.
     */
    @SuppressLint("MissingPermission")
    void setMonitoredGeofence(Context context, User user, MonitoredGeofence geofence) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        PendingIntent arrivalIntent = PendingIntent.getBroadcast(context, user.getId().hashCode(),
                new Intent(context, GeofenceArrivalReceiver.class).putExtra(EXTRA_USER_ID, user.getId()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        locationManager.removeProximityAlert(arrivalIntent);
        if (geofence == null) {
            getPreferences(context).edit().remove(KEY_GEOFENCE + user.getId()).apply();
            return;
        }
        getPreferences(context).edit().putString(KEY_GEOFENCE + user.getId(), GsonUtil.createGson().toJson(geofence)).apply();
        locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(), -1, arrivalIntent);
    }

    /**
     * The user has entered the place of the monitored appointment.
     */
    void onArrival(Context context, String userId) {
        MonitoredGeofence geofence = getMonitoredGeofence(context, userId);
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
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
