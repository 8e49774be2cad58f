/*
 * The entry point other modules use to open the detail page of a single result. getAccessStatus
 * runs its checks in a fixed order. createTestResultIntent returns null unless those checks pass,
 * and otherwise packs the order id, result id and origin as named parameters for a
 * TestResultDetailWebViewFragment, wrapped in a ComponentActivity intent.
 */
package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.testresults.fragments.TestResultDetailWebViewFragment;

import java.util.ArrayList;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The result detail component: a result's detail web page, in the library's web host.
 */
public class TestResultDetailComponentAPI implements ITestResultDetailComponentAPI {

    /**
     * Null unless the patient has access for the result's organization.
     */
    @Override
    public Intent createTestResultIntent(PatientContext patientContext, Context activityContext, String orderId, String resultId,
                                         IOrganizationInfo organization, String origin) {
        // Callers must handle null, which covers every access status other than ACCESS_ALLOWED.
        if (getAccessStatus(patientContext, organization) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The three values reach the detail page as named parameters.
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("orderId", orderId));
        parameters.add(new Parameter("resultId", resultId));
        parameters.add(new Parameter("origin", origin));
        return ComponentActivity.createIntent(activityContext, TestResultDetailWebViewFragment.newInstance(patientContext, patientContext, parameters));
    }

    /**
     * The first failing check decides: the patient, its security point, then, for a result of
     * another organization, a server that shows other organizations' results.
     */
    @Override
    public ComponentAccessResult getAccessStatus(PatientContext patientContext, IOrganizationInfo organization) {
        // A context without a patient or an organization counts as not signed in. This check also
        // comes before the later getPatient() and getOrganization() calls are dereferenced.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().checkAccess("LABS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (organization != null && organization.isEnabled()
                && !patientContext.getOrganization().supportsFeature(SupportedFeature.HAPPY_TOGETHER)) {
            // Reached only for a non-null, enabled organization when the patient's own
            // organization lacks HAPPY_TOGETHER. A null or disabled organization skips this check
            // and is allowed.
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
