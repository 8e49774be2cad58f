/*
 * AppointmentService.getScheduleType returns NONE when the session has no organization of this
 * library's Organization type.
 */
package epic.mychart.android.library.appointments.Models;

/**
 * How the organization lets patients schedule: in the app's own screens, on its website, or not
 * at all.
 */
public enum ScheduleType {
    NONE,
    NATIVE,
    WEB
}
