/*
 * Wraps the server's Tasks list; the field starts empty, so a response without it still returns a
 * list rather than null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks the patient made that are not discontinued.
 */
public class PatientCreatedTasksResponse {
    @SerializedName("Tasks")
    private List<PatientCreatedTask> tasks = new ArrayList<>();

    public List<PatientCreatedTask> getTasks() {
        return tasks;
    }
}
