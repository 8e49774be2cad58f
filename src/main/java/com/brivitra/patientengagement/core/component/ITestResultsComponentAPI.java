package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Test results component with two access checks. getPatientAccessStatus gates both fragment
 * factories, including the encounter one. getResultsAccessStatus reports access to the results
 * list separately. createEncounterFragment accepts a null encounter context for results that are
 * not tied to any encounter.
 */
public interface ITestResultsComponentAPI extends IComponentAPI {
    /**
     * Returns the status of the test results component for the {@link PatientContext patient context}.
     *
     * @param patientContext The patient context that is accessing the component.
     * @return The access status of the test results component.
     */
    ComponentAccessResult getPatientAccessStatus(PatientContext patientContext);

    /**
     * Returns the status of the results list component for the {@link PatientContext patient context}.
     *
     * @param patientContext The patient context that is accessing the component.
     * @return The access status of the results list component.
     */
    ComponentAccessResult getResultsAccessStatus(PatientContext patientContext);

    /**
     * Creates a patient fragment to display test results for the patient.
     * <b>Note:</b> Must call this method after {@link #getPatientAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The context of the patient to create the test results fragment in.
     * @return A patient fragment in the context of the given patient.
     */
    Fragment createPatientFragment(PatientContext patientContext);

    /**
     * Creates an encounter fragment to display test results in the context of the encounter.
     * <b>Note:</b> Must call this method after {@link #getPatientAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param encounterContext The context of the encounter to view test results in. This can be null for test results
     *                         not in an encounter context.
     * @return An encounter fragment in the context of the given encounter.
     */
    Fragment createEncounterFragment(EncounterContext encounterContext);
}
