/*
 * Copies the task id and Instant from an occurrence into the two fields Gson writes; the
 * occurrence must have a non-null Task or the constructor throws.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * A task occurrence the patient was shown, as logtaskinstances takes it.
 */
public class TaskInstanceItem {
    @SerializedName("TaskID")
    private final String taskId;
    @SerializedName("Instant")
    private final String instant;

    public TaskInstanceItem(TaskInstance taskInstance) {
        this.taskId = taskInstance.getTask().getId();
        this.instant = taskInstance.getInstant();
    }
}
