/*
 * Keeps the given list of occurrences as is, without copying it, so changes the caller makes to
 * that list show through getTaskInstances.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.List;

/**
 * One list row that stands for several task occurrences.
 */
public class TaskGroup {
    private final List<TaskInstance> taskInstances;

    public TaskGroup(List<TaskInstance> taskInstances) {
        this.taskInstances = taskInstances;
    }

    public List<TaskInstance> getTaskInstances() {
        return taskInstances;
    }
}
