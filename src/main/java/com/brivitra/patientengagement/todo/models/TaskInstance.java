/*
 * Holds one occurrence of a task as Gson reads it; its Task id and its Instant together identify
 * it when it is logged or when its status is sent back.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One dated occurrence of a {@link Task}, in a reminder group, with its status.
 */
public class TaskInstance {
    /**
     * The codes that the int status field holds: open, done and skipped.
     */
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_SKIPPED = 2;

    @SerializedName("Task")
    private Task task;
    @SerializedName("Instant")
    private String instant;
    @SerializedName("Date")
    private Date date;
    @SerializedName("GroupID")
    private int groupId;
    @SerializedName("Status")
    private int status;

    public Task getTask() {
        return task;
    }

    public Task.TaskType getTaskType() {
        // Throws NullPointerException when the occurrence came without a Task.
        return task.getType();
    }

    /**
     * Names this occurrence among the task's ones, as the server expects it back.
     */
    public String getInstant() {
        return instant;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The {@link NotificationGroup} id; 0 when the occurrence is in no group.
     */
    public int getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }
}
