/*
 * Holds the task details Gson reads from the Task object nested in each occurrence: the id, name,
 * type and, for MAR tasks, the medication.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A task on the patient's to-do list; each of its dated occurrences is a {@link TaskInstance}.
 */
public class Task {
    /**
     * TASK is assigned by the care team, MAR is a medication to take and PATIENT_CREATED is one the
     * patient made ({@link PatientCreatedTask}).
     */
    public enum TaskType {
        TASK,
        MAR,
        PATIENT_CREATED
    }

    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    /**
     * Read through TaskInstance.getTaskType and NotificationSetting to tell the three kinds of
     * task apart.
     */
    @SerializedName("Type")
    private TaskType type;
    @SerializedName("Medication")
    private Medication medication;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TaskType getType() {
        return type;
    }

    /**
     * The medication of a MAR task; null for other types.
     */
    public Medication getMedication() {
        return medication;
    }
}
