package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IToDoComponentAPI extends IComponentAPI {
    /**
     * Returns the status of the component for the {@link PatientContext patient context}.
     *
     * @param patientContext The patient context that is accessing the component.
     * @return The access status of the component.
     */
    ComponentAccessResult getAccessStatus(PatientContext patientContext);

    /**
     * Opens a To Do item directly.
     * <b>Note:</b> Must call this method after {@link #getAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The context of the patient accessing the To Do.
     * @param todoId         The TODO#DII of the To Do to be opened.
     * @param todoType       The TODO#TYP of the To Do to be opened.
     * @param startYear      The starting year from which to start loading Tasks from the task list
     * @param numberOfYears  The number of years of Tasks to load from the task list
     */
    void openToDo(PatientContext patientContext, Context context, String todoId, String todoType, int startYear, int numberOfYears);

    /**
     * Creates a ToDo List fragment for the given {@link PatientContext patient context}.
     * <b>Note:</b> Must call this method after {@link #getAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The context of the patient accessing the To Do list.
     * @param showAll        Specifies whether to show all requests, permanently closed requests included, which should
     *                       be the default way to show the primary TODO list. True to show all requests
     *                       that have not been released to the patient; False to show only the requests that were open
     *                       or had been replied but not seen.
     * @return A ToDo List fragment for the given patient context.
     */
    Fragment createToDoListFragment(PatientContext patientContext, boolean showAll);

    /**
     * Creates a To Do fragment to display the item.
     * <b>Note:</b> Must call this method after {@link #getAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The context of the patient accessing the To Do.
     * @param todoId         The TODO#DII of the To Do to be opened.
     * @param todoType       The TODO#TYP of the To Do to be opened.
     * @return A To Do fragment in the context of the given patient context.
     */
    Fragment createToDoFragment(PatientContext patientContext, String todoId, String todoType);
}
