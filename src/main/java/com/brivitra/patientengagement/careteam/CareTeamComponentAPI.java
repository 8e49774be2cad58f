package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.CareTeamFragment;
import com.brivitra.patientengagement.careteam.fragments.EncounterCareTeamFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * Component API for CareTeam. Provides various care-team related workflows.
 */

public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    /**
     * Checks the accessibility of CareTeam for a specific Patient Context.
     *
     * @param patientContext Patient context to check care team component access
     * @return ComponentAccessResult which tells whether the user can access the component.
     */
    @Override
    public ComponentAccessResult getPatientAccessStatus(PatientContext patientContext) {

        // Checks run in a fixed order and the first failure decides the result: missing context
        // first, then the patient security point, then server support for clinical info.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().checkAccess("ProviderWidgetList")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().supportsFeature(SupportedFeature.CLINICAL_INFO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Checks the accessibility of CareTeam for a specific Encounter Context.
     *
     * @param encounterContext Encounter context to check care team component access
     * @return ComponentAccessResult which tells whether the user can access the component.
     */
    @Override
    public ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {

        // An encounter is required here as well as patient and server, so a patient-only context
        // counts as not authenticated.
        if (encounterContext == null || encounterContext.getPatient() == null
                || encounterContext.getOrganization() == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (encounterContext.getPatient().checkAccess("DENYBedsideCareTeam")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!encounterContext.getOrganization().supportsFeature(SupportedFeature.TREATMENT_TEAM)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Returns the Fragment incorporating the CareTeam for the specified encounter.
     * <p>
     * If the encounter context is invalid or care team component is inaccessible, null will be returned.
     *
     * @param encounterContext Encounter context corresponding to encounter to get the care team for
     * @return Fragment containing the CareTeam component
     */
    @Override
    public Fragment createEncounterFragment(EncounterContext encounterContext) {
        // A null context already yields NOT_AUTHENTICATED, so the null test is only reached once
        // access is allowed. Every other status returns null.
        if (getEncounterAccessStatus(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null) {
            return CareTeamFragment.newInstance(encounterContext);
        }

        return null;
    }

    /**
     * Returns the Fragment incorporating the CareTeam for the specified encounter and orientation
     * <p>
     * If the encounter context is invalid or care team component is inaccessible, null will be returned.
     *
     * @param encounterContext Encounter context corresponding to encounter to get the care team for
     * @param orientation      Orientation for presented care team component
     * @return Fragment containing the CareTeam component
     */
    @Override
    public Fragment createFragmentForEncounter(EncounterContext encounterContext, String orientation) {
        // Same gate as createEncounterFragment, so both fragments appear under identical
        // conditions.
        if (getEncounterAccessStatus(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED && encounterContext != null) {
            return EncounterCareTeamFragment.newInstance(encounterContext, orientation, false);
        }

        return null;
    }

}
