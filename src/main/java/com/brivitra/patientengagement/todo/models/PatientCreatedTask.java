/*
 * Models a patient-made task in both directions: Gson fills the id, name, group and recurrence
 * from the server, and the constructor builds a new task to submit, without an id.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A task the patient made for themselves: a name, a reminder group and how often it comes back.
 */
public class PatientCreatedTask {

    public static class Recurrence {
        @SerializedName("IntervalDays")
        private int intervalDays;

        public int getIntervalDays() {
            return intervalDays;
        }
    }

    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("GroupID")
    private int groupId;
    @SerializedName("NoRecurrence")
    private boolean noRecurrence;
    @SerializedName("Recurrence")
    private Recurrence recurrence;

    /**
     * A new task, to submit; intervalDays 0 makes a task that happens once.
     */
    public PatientCreatedTask(String name, int groupId, int intervalDays) {
        this.name = name;
        this.groupId = groupId;
        // Only exactly 0 sets NoRecurrence; a negative interval sets neither NoRecurrence nor a
        // Recurrence.
        this.noRecurrence = intervalDays == 0;
        // For example, intervalDays 7 sends a Recurrence with IntervalDays 7 and NoRecurrence
        // false, while 0 leaves recurrence null.
        if (intervalDays > 0) {
            this.recurrence = new Recurrence();
            this.recurrence.intervalDays = intervalDays;
        }
    }

    public String getId() {
        return id;
    }

    public boolean hasNoRecurrence() {
        return noRecurrence;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }
}
