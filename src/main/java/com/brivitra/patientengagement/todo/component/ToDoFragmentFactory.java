package com.brivitra.patientengagement.todo.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.fragments.TaskFragment;
import com.brivitra.patientengagement.todo.fragments.ToDoListFragment;

/**
 * Makes the to-do screens: the list and one task.
 */
public class ToDoFragmentFactory {

    /**
     * @param showAll True to list done and skipped task occurrences too; false for the open ones only.
     */
    public static Fragment createListFragment(PatientContext patientContext, boolean showAll) {
        return ToDoListFragment.newInstance(patientContext, showAll);
    }

    /**
     * @param taskInstant The occurrence to show first; null for all of the task's occurrences.
     */
    public static Fragment createFragment(PatientContext patientContext, String taskId, String taskInstant) {
        return TaskFragment.newInstance(patientContext, taskId, taskInstant);
    }
}
