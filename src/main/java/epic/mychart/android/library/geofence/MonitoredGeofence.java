/*
 * One appointment to monitor. Gson fills its fields from the server's JSON by their serialized
 * names, and the same names are used when the object is stored as JSON and read back. The
 * coordinates and the radius feed the proximity alert; the other fields answer the IWPAppointment
 * getters.
 */
package epic.mychart.android.library.geofence;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.general.Patient;
import epic.mychart.android.library.general.SessionState;

/**
 * An upcoming appointment with the place it is at; the device watches for the patient's arrival
 * there.
 */
public class MonitoredGeofence implements IWPAppointment {
    @SerializedName("Csn")
    private String csn;
    @SerializedName("StartTime")
    private Date startTime;
    /**
     * Compared with the session patient's ID in getPatient.
     */
    @SerializedName("PatientID")
    private String patientId;
    @SerializedName("DepartmentName")
    private String departmentName;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    /**
     * Passed as the proximity alert's radius, in meters.
     */
    @SerializedName("Radius")
    private float radius;

    /**
     * The session's patient the appointment is for; null once the session has ended.
     */
    @Override
    public IWPPatient getPatient() {
        Patient patient = SessionState.getCurrentPatient();
        // Returns a patient only when the current one's ID equals patientId, so a different
        // patient in the session also gives null.
        return patient != null && patient.getId().equals(patientId) ? patient : null;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public String getCsn() {
        return csn;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadius() {
        return radius;
    }
}
