/*
 * Pairs a task type with an on/off reminder flag; Gson fills it from responses, and the
 * constructor builds one to send back.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the patient is reminded of the tasks of one type.
 */
public class NotificationSetting {
    @SerializedName("TaskType")
    private Task.TaskType taskType;
    @SerializedName("Enabled")
    private boolean enabled;

    /**
     * Both fields are set only here or by Gson.
     */
    public NotificationSetting(Task.TaskType taskType, boolean enabled) {
        this.taskType = taskType;
        this.enabled = enabled;
    }

    public Task.TaskType getTaskType() {
        return taskType;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
