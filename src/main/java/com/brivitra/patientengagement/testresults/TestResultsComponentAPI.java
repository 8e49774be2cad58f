/*
 * Decides whether the test results feature is reachable for a patient and builds the fragment that
 * shows results. Both access checks first require a context with a patient and an organization,
 * then apply their own security or feature tests in a fixed order. Fragment creation falls back
 * from an encounter to the session's current patient, and returns null when there is no patient to
 * show.
 */
package com.brivitra.patientengagement.testresults;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.testresults.fragments.TestResultsFragment;

import epic.mychart.android.library.general.SessionState;

public class TestResultsComponentAPI implements ITestResultsComponentAPI {

    @Override
    public ComponentAccessResult getPatientAccessStatus(PatientContext patientContext) {
        // Order matters: authentication is checked first, then security, then server support, so a
        // patient failing several checks reports the earliest one.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (patientContext.getPatient().checkAccess("DENYBEDSIDERESULTS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (!patientContext.getOrganization().supportsFeature(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getResultsAccessStatus(PatientContext patientContext) {
        // Unlike getPatientAccessStatus, this check does not test whether the organization
        // supports the feature.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().checkAccess("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createEncounterFragment(EncounterContext encounterContext) {
        // With no encounter, the current patient's results are shown; with no patient, this
        // returns null and not a fragment.
        if (encounterContext == null) {
            return createPatientFragment(SessionState.getPatientContext());
        } else if (encounterContext.getPatient() == null) {
            return null;
        }
        return TestResultsFragment.newInstance(encounterContext);
    }

    @Override
    public Fragment createPatientFragment(PatientContext patientContext) {
        if(patientContext == null){
            return null;
        }
        return TestResultsFragment.newInstance(patientContext);
    }
}
