/*
 * Entry point of the education feature: the access checks decide whether a patient or an encounter
 * may open it, and the factory methods return the titles list fragment for either. The encounter
 * check adds its own guard, then reuses the patient check, since an EncounterContext is passed
 * where a PatientContext is taken.
 */
package com.brivitra.patientengagement.education;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;

/**
 * The education component: the education titles of a patient or of an encounter.
 */
public class EducationComponentAPI implements IEducationComponentAPI {

    /**
     * A signed-in patient, then a server that has education.
     */
    @Override
    public ComponentAccessResult getPatientAccessStatus(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            // A missing context, patient or organization counts as not signed in, and these are
            // checked before the feature, so the feature check never sees a null organization.
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getOrganization().supportsFeature(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getEncounterAccessStatus(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            // For example, a context without an encounter gives NOT_AUTHENTICATED here even when
            // its patient is signed in.
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return getPatientAccessStatus(encounterContext);
    }

    @Override
    public Fragment createPatientFragment(PatientContext patientContext) {
        return EducationTitlesFragment.newPatientInstance(patientContext);
    }

    @Override
    public Fragment createEncounterFragment(EncounterContext encounterContext) {
        return EducationTitlesFragment.newEncounterInstance(encounterContext);
    }
}
