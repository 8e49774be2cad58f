package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Education component. It has independent patient and encounter access checks, and each check
 * gates its own fragment factory.
 */
public interface IEducationComponentAPI extends IComponentAPI {
    /**
     * Gates createPatientFragment. An ACCESS_ALLOWED result here says nothing about encounter access.
     */
    ComponentAccessResult getPatientAccessStatus(PatientContext patientContext);

    /**
     * Gates createEncounterFragment. Check it separately from patient access.
     */
    ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext);

    /**
     * Creates a patient fragment to display the education materials not in the encounter context.
     * <b>Note:</b> Must call this method after {@link #getPatientAccessStatus(PatientContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The context of the patient to view the materials in.
     * @return The patient fragment.
     */
    Fragment createPatientFragment(PatientContext patientContext);

    /**
     * Creates an encounter fragment to display the education materials in the context of the encounter.
     * <b>Note:</b> Must call this method after {@link #getEncounterAccessStatus(EncounterContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param encounterContext The context of the encounter to view the materials in.
     * @return The encounter fragment.
     */
    Fragment createEncounterFragment(EncounterContext encounterContext);
}
