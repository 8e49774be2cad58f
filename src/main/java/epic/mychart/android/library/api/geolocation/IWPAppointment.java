package epic.mychart.android.library.api.geolocation;

import epic.mychart.android.library.api.patient.IWPPatient;

import java.util.Date;

/**
 * getCurrentMonitoredAppointment() returns a monitored geofence only when it implements this
 * interface.
 */
public interface IWPAppointment {

    /**
     * The patient which this appointment intends/will see.
     */
    IWPPatient getPatient();

    /**
     * The beginning of this appointment
     */
    Date getStartTime();

    /**
     * The Contact Serial Number of the patient for this appointment
     */
    String getCsn();

}
