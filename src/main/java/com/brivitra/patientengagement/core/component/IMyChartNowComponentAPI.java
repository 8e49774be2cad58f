package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Component for the HappeningSoon activity views. Call loadActivities first to preload data
 * asynchronously before creating fragments. Its listener fires on both success and failure, so
 * exactly one of the two callbacks should be expected per load. Errors are identified by a String
 * in getActivityCount and getTitle, but by an int errorId in the load listener.
 * createPatientFragment uses the current patient when passed null. createContextSwitcher takes
 * either an encounter context or, only when that is null, a departmentId. With both null, the
 * switcher falls back to the patient context. The returned switcher's getFragment() yields null
 * until its content has loaded. Hosts must therefore poll or retry it off the main thread rather
 * than assume a fragment. Implementors must start that load inside createContextSwitcher. The
 * switcher's getContext() reports Patient or Encounter to match the activities shown.
 * OnMyChartNowContextSwitchListener reports later user switches with the same enum.
 */
public interface IMyChartNowComponentAPI extends IComponentAPI {
    /**
     * Creates a patient fragment to display the HappeningSoon view.
     *
     * @param patientContext The context of the patient to switch the HappeningSoon view is displayed. If null, the
     *                       current patient is used
     * @return The patient fragment.
     */
    Fragment createPatientFragment(PatientContext patientContext);
    /**
     * Creates a fragment to switch the MyChartNow view between the patient and encounter context.
     *
     * @param encounterContext The context of the encounter to switch the HappeningSoon view within. If null, the
     *                         patient context is used.
     * @param departmentId     The department id of the encounter to use if the encounter context is not [yet]
     *                         available. This should only be set if encounterContext is null.
     * @return A context switcher fragment.
     */
    IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String departmentId);

    /**
     * Get the activity count for the HappeningSoon feature.
     *
     * @param error The error encountered while loading the MyChartNow activities.
     * @return The number of activities available.
     */
    int getActivityCount(String error);

    /**
     * Gets the title of the given error id.
     *
     * @param context The context used to create the message.
     * @param error The error id.
     * @return The error message.
     */
    CharSequence getTitle(Context context, String error);

    /**
     * Loads the MyChartNow data for the given patient. This should be called to asynchronously pre-load the MyChartNow
     * data before initializing the MyChartNow fragment.
     *
     * @param patientContext The context of the patient to load the MyChartNow data for. In most cases this will be the
     *                       logged in patient.
     * @param listener the {@link com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded listener} to be called when
     *                 loading has completed. This listener will fire in both success and failure cases
     */
    void loadActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded listener);

    /**
     * Provides the context switching view and the context it is in.
     */
    interface IMyChartNowSwitcher {
        /**
         * The fragment that provides the context switching view (i.e. the Switcher Fragment). If the content for the
         * Switcher Fragment has already been loaded, the fragment will be returned. Otherwise it will return null. The
         * Switcher fragment cannot load the content for itself safely and so this method should be called
         * asynchronously by the host. Implementors of {@link IMyChartNowComponentAPI} should ensure the Switcher Fragment gets
         * asynchronously loaded when {@link IMyChartNowComponentAPI#createContextSwitcher(EncounterContext, String)} is called.
         *
         * @return The Switcher Fragment, or null if the content for the Switcher Fragment has not been loaded yet.
         */
        Fragment getFragment();

        /**
         * Returns the context that the Switcher Fragment is in. This will represent the activities shown in the fragment.
         *
         * @return the context that the Switcher Fragment is in.
         */
        MyChartNowSwitcherContext getContext();
    }

    /**
     * Interface for listening for context switch events on the MyChartNow Switcher Fragment.
     */
    interface OnMyChartNowContextSwitchListener {
        /**
         * Called when the user switches the context the Switcher Fragment is in. This will represent the activities
         * shown in the fragment.
         *
         * @param switchedTo The context that the Switcher Fragment has been switched to.
         */
        void onContextSwitched(MyChartNowSwitcherContext switchedTo);
    }

    /**
     * Interface for listening to the results of loading the HappeningSoon data
     */
    interface OnMyChartNowActivitiesLoaded {

        /**
         * Indicates that MyChartNow activities have been successfully loaded.
         * @param activities the activities successfully loaded
         */
        void myChartNowActivitiesLoaded(List<String> activities);

        /**
         * Indicates that an error occurred while loading MyChartNow activities.
         *
         * @param errorId The error id encountered.
         */
        void myChartNowActivitiesError(int errorId);

    }

    /**
     * Represents which context that the Switcher Fragment is in. This will represent the activities shown in the
     * fragment.
     */
    enum MyChartNowSwitcherContext {
        /**
         * The fragment represents the HappeningSoon data shown for the patient, not the encounter.
         */
        Patient,

        /**
         * The fragment represents the HappeningSoon data shown for the encounter specified by the encounter context.
         */
        Encounter
    }
}
