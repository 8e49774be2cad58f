/*
 * Holds the four lists of a to-do events answer as Gson reads them: task occurrences, the reminder
 * groups they point to, health advisories and appointments. Each list starts empty, so a kind
 * missing from the response comes back as an empty list rather than null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's to-do events of the kinds asked for: task occurrences of the coming days with
 * their reminder groups, health reminders and appointments.
 */
public class ToDoEventsResponse {
    @SerializedName("TaskInstances")
    private List<TaskInstance> taskInstances = new ArrayList<>();
    /**
     * The NotificationGroup objects that the occurrences' getGroupId values refer to.
     */
    @SerializedName("Groups")
    private List<NotificationGroup> groups = new ArrayList<>();
    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> healthAdvisories = new ArrayList<>();
    @SerializedName("Appointments")
    private List<Appointment> appointments = new ArrayList<>();

    public List<TaskInstance> getTaskInstances() {
        return taskInstances;
    }

    public List<NotificationGroup> getGroups() {
        return groups;
    }

    public List<HealthAdvisory> getHealthAdvisories() {
        return healthAdvisories;
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }
}
