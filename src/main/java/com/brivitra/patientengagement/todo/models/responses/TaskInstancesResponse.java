/*
 * Wraps the TaskInstances list Gson reads, each entry a TaskInstance with its Task; the list
 * starts empty when the response has none.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The task occurrences as recorded after a change.
 */
public class TaskInstancesResponse {
    @SerializedName("TaskInstances")
    private List<TaskInstance> taskInstances = new ArrayList<>();

    public List<TaskInstance> getTaskInstances() {
        return taskInstances;
    }
}
