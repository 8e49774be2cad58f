/*
 * Builds the title of a row of medications due together from the occurrences held by its TaskGroup
 * base.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The medications to take at one time, shown as one row.
 */
public class MedsGroupTask extends TaskGroup {

    public MedsGroupTask(List<TaskInstance> taskInstances) {
        super(taskInstances);
    }

    /**
     * The medication names, joined.
     */
    public String getTitle(Context context) {
        List<String> names = new ArrayList<>();
        for (TaskInstance taskInstance : getTaskInstances()) {
            // Titles come from TaskDisplayUtil.getTaskTitle with a null third argument, in list
            // order, and are joined with commas, so two occurrences give "A, B".
            names.add(TaskDisplayUtil.getTaskTitle(taskInstance, context, null));
        }
        return TaskDisplayUtil.TextJoiner.joinWithSeparator(names, ", ");
    }
}
