package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * An appointment on the to-do list. A panel appointment is made of component appointments; an
 * e-visit is one the patient answers questions for instead of coming in.
 */
public class Appointment {
    public enum AppointmentStatus {
        SCHEDULED,
        COMPLETED
    }

    /**
     * A provider or a department: only its name is shown.
     */
    public static class Resource {
        @SerializedName("Name")
        private String name;

        public String getName() {
            return name;
        }
    }

    @SerializedName("Title")
    private String title;
    @SerializedName("Status")
    private AppointmentStatus status;
    @SerializedName("Date")
    private Date date;
    @SerializedName("TimeZoneID")
    private String timeZoneId;
    @SerializedName("ShowAsLocalTime")
    private boolean showAsLocalTime;
    @SerializedName("IsOnDemand")
    private boolean onDemand;
    @SerializedName("IsTimeTBD")
    private boolean timeToBeDetermined;
    @SerializedName("IsDateTBD")
    private boolean dateToBeDetermined;
    @SerializedName("Provider")
    private Resource provider;
    @SerializedName("Department")
    private Resource department;
    @SerializedName("PanelDescription")
    private String panelDescription;
    @SerializedName("ComponentAppointments")
    private ArrayList<Appointment> componentAppointments = new ArrayList<>();
    @SerializedName("EVisit")
    private EVisit eVisit;

    public String getTitle() {
        return title;
    }

    public AppointmentStatus getStatus() {
        return status;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The zone the appointment's time is in; null when the server names none.
     */
    public TimeZone getTimeZone() {
        return timeZoneId == null ? null : TimeZone.getTimeZone(timeZoneId);
    }

    public boolean isShowAsLocalTime() {
        return showAsLocalTime;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public boolean isTimeToBeDetermined() {
        return timeToBeDetermined;
    }

    public boolean isDateToBeDetermined() {
        return dateToBeDetermined;
    }

    public Resource getProvider() {
        return provider;
    }

    public Resource getDepartment() {
        return department;
    }

    public String getPanelDescription() {
        return panelDescription;
    }

    public ArrayList<Appointment> getComponentAppointments() {
        return componentAppointments;
    }

    public int getComponentCount() {
        return componentAppointments.size();
    }

    public boolean isEVisit() {
        return eVisit != null;
    }

    public EVisit getEVisit() {
        return eVisit;
    }
}
