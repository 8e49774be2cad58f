/*
 * Gson fills this from the appointments call. The list getters replace a missing JSON array with
 * an empty list, so callers can iterate without null checks.
 */
package epic.mychart.android.library.appointments.Services;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * The patient's appointments and wait-list entries, and whether the patient may schedule.
 */
public class GetAppointmentsResponse {
    @SerializedName("Appointments")
    private List<Appointment> appointments;
    @SerializedName("WaitList")
    private List<WaitListEntry> waitList;
    @SerializedName("CanSchedule")
    private boolean canSchedule;
    @SerializedName("HasPastAppointments")
    private boolean hasPastAppointments;

    public List<Appointment> getAppointments() {
        // A missing Appointments key leaves the field null, and a new empty list is returned each
        // time, so adding to it changes nothing; a list read from the JSON is returned itself.
        return appointments == null ? new ArrayList<Appointment>() : appointments;
    }

    public List<WaitListEntry> getWaitList() {
        return waitList == null ? new ArrayList<WaitListEntry>() : waitList;
    }

    public boolean canSchedule() {
        return canSchedule;
    }

    public boolean hasPastAppointments() {
        return hasPastAppointments;
    }
}
