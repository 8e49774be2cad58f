/*
 * Copies the task id and Instant from an occurrence and adds the status to record, for Gson to
 * write as TaskID, Instant and Status; the occurrence needs a non-null Task.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A task occurrence with the status to record, as puttaskinstances takes it.
 */
public class TaskInstanceStatus {
    @SerializedName("TaskID")
    private final String taskId;
    @SerializedName("Instant")
    private final String instant;
    @SerializedName("Status")
    private final int status;

    public TaskInstanceStatus(TaskInstance taskInstance, int status) {
        this.taskId = taskInstance.getTask().getId();
        this.instant = taskInstance.getInstant();
        this.status = status;
    }
}
