package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Care team component with separate access checks for patient and encounter contexts. Both
 * fragment factories are scoped to an encounter, so gate them on getEncounterAccessStatus. An
 * ACCESS_ALLOWED result from getPatientAccessStatus does not cover them. The encounterDate overload
 * expects a 'yyyy-MM-dd' string: a four-digit year, then a two-digit month and day.
 */
public interface ICareTeamComponentAPI extends IComponentAPI {
    /**
     * Returns the status of the care team component for the {@link PatientContext patient context}.
     *
     * @param patientContext The patient context that is accessing the component.
     * @return The access status of the care team component.
     */
    ComponentAccessResult getPatientAccessStatus(PatientContext patientContext);

    /**
     * Returns the status of the care team component for the {@link EncounterContext encounter context}.
     *
     * @param encounterContext The encounter context that is accessing the component.
     * @return The access status of the care team component.
     */
    ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext);

    /**
     * Creates an encounter fragment to display the care team in the context of the encounter.
     * <b>Note:</b> Must call this method after {@link #getEncounterAccessStatus(EncounterContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param encounterContext The context of the encounter to view the care team in.
     * @param encounterDate The date of the encounter to link care team results with. This date should be in standard format 'yyyy-MM-dd'.
     * @return An encounter fragment in the context of the given encounter.
     */
    Fragment createFragmentForEncounter(EncounterContext encounterContext, String encounterDate);

    /**
     * Creates an encounter fragment to display the care team in the context of the encounter.
     * <b>Note:</b> Must call this method after {@link #getEncounterAccessStatus(EncounterContext)} returns
     * {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param encounterContext The context of the encounter to view the care team in.
     * @return An encounter fragment in the context of the given encounter.
     */
    Fragment createEncounterFragment(EncounterContext encounterContext);
}
