/*
 * Turns proximity alerts into arrivals: entering the area passes the alert's user id to
 * GeofenceManager.onArrival, and leaving it is ignored.
 */
package epic.mychart.android.library.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receives the proximity alert of a monitored appointment; entering its place is an arrival.
 */
public class GeofenceArrivalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is false on leaving the area and defaults to false when it is missing, so only
        // an entry counts as an arrival.
        if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
            GeofenceManager.getInstance().onArrival(context, intent.getStringExtra(GeofenceManager.EXTRA_USER_ID));
        }
    }
}
