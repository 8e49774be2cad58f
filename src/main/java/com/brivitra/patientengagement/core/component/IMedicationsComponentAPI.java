package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Medications component. Its only fragment factory is scoped to an encounter, so it must be gated
 * on getEncounterAccessStatus. getPatientAccessStatus has no matching factory here and only
 * reports patient-level access.
 */
public interface IMedicationsComponentAPI extends IComponentAPI {
    /**
     * Returns the status of the medications component for the {@link PatientContext patient context}.
     *
     * @param patientContext The patient context that is accessing the component.
     * @return The access status of the medications component.
     */
    ComponentAccessResult getPatientAccessStatus(PatientContext patientContext);

    /**
     * Returns the status of the medications component for the {@link EncounterContext encounter context}.
     *
     * @param encounterContext The encounter context that is accessing the component.
     * @return The access status of the medications component.
     */
    ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext);

    /**
     * Creates an encounter fragment to display medications in the context of the encounter.
     * <b>Note:</b> Must call this method after {@link #getEncounterAccessStatus(EncounterContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param encounterContext The context of the encounter to view the medications in.
     * @return An encounter fragment in the context of the given encounter.
     */
    Fragment createEncounterFragment(EncounterContext encounterContext);
}
