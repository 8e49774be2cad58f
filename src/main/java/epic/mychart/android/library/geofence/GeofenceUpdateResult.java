/*
 * Holds the server's answer to the monitored-appointment request, parsed by Gson from the
 * "Appointment" field. The IWPAppointment getters forward to that appointment and give null while
 * there is none.
 */
package epic.mychart.android.library.geofence;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.patient.IWPPatient;

/**
 * The server's answer to an update of appointment monitoring: the appointment to monitor now,
 * if any. As an IWPAppointment it describes that appointment.
 */
public class GeofenceUpdateResult implements IWPAppointment {
    /**
     * Null when the server returned no appointment; requestUpdate treats that as nothing to
     * monitor.
     */
    @SerializedName("Appointment")
    private MonitoredGeofence appointment;

    MonitoredGeofence getAppointment() {
        return appointment;
    }

    @Override
    public IWPPatient getPatient() {
        return appointment == null ? null : appointment.getPatient();
    }

    @Override
    public Date getStartTime() {
        return appointment == null ? null : appointment.getStartTime();
    }

    @Override
    public String getCsn() {
        return appointment == null ? null : appointment.getCsn();
    }
}
