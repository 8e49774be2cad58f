/*
 * Checks appointment location monitoring: access needs a session and then the fine location
 * permission, and a monitoring update picks a future appointment, keeps it as the monitored one
 * and registers an arrival alert. The arrival test fires that alert's broadcast itself and checks
 * that the arrival reaches the callback set on the library.
 */
package epic.mychart.android.library.api.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.geofence.GeofenceArrivalReceiver;

@RunWith(RobolectricTestRunner.class)
public class WPAPIAppointmentLocationManagerTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void accessNeedsASessionThenTheLocationPermission() throws Exception {
        assertEquals(WPAccessResult.NOT_AUTHENTICATED, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context));
        LibraryTestRule.signIn("patient", "password");
        // Signed in but without ACCESS_FINE_LOCATION granted, the permission is what is reported
        // missing.
        assertEquals(WPAccessResult.MISSING_APP_PERMISSION, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context));
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context));
    }

    @Test
    public void anUpdateMonitorsTheNextAppointmentWithAPlaceAndAnArrivalReachesTheCallback() throws Exception {
        final List<IWPAppointment> arrivals = new ArrayList<>();
        // The callback is set on the library before any arrival, so the broadcast later has
        // somewhere to go.
        WPAPIMyChartLibrary.getMyChartLibrary().setAppointmentArrivalCallback(new WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback() {
            @Override
            public void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment) {
                arrivals.add(appointment);
            }
        });
        LibraryTestRule.signIn("patient", "password");
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Single-element array so the anonymous callback can hand back the appointment.
        final IWPAppointment[] updated = new IWPAppointment[1];

        WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(context, new WPAPIAppointmentLocationManager.IWPMonitoredAppointmentUpdateCallback() {
            @Override
            public void didFinishUpdate(IWPAppointment updatedAppointment) {
                updated[0] = updatedAppointment;
            }
        });
        // The update finishes through the callback, so the test waits for it before reading the
        // result.
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updated[0] != null;
            }
        });

        assertEquals("9001", updated[0].getCsn());
        // The chosen appointment must start after the current time.
        assertTrue(updated[0].getStartTime().getTime() > System.currentTimeMillis());
        // The appointment is tied to the very patient object of the current session.
        assertSame(SessionState.getCurrentPatient(), updated[0].getPatient());
        IWPAppointment monitored = WPAPIAppointmentLocationManager.getCurrentMonitoredAppointment(context);
        assertEquals("9001", monitored.getCsn());
        assertEquals(updated[0].getStartTime(), monitored.getStartTime());

        String userId = SessionState.getCurrentUser().getId();
        // FLAG_NO_CREATE returns the pending intent the update registered, matched by request code
        // (the user ID's hash) and the receiver component; had none been registered it would
        // return null and send would throw. FLAG_MUTABLE lets the extras given to send be filled
        // in.
        PendingIntent alert = PendingIntent.getBroadcast(context, userId.hashCode(), new Intent(context, GeofenceArrivalReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // KEY_PROXIMITY_ENTERING set to true is the extra a proximity alert adds on entering its
        // area, so the receiver treats this as an arrival.
        alert.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // Runs the queued broadcast on the main looper so the receiver and the callback have run
        // before the assertions.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, arrivals.size());
        assertEquals("9001", arrivals.get(0).getCsn());
    }
}
