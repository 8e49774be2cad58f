package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Access is scoped to an organization. Check getAccessStatus with the same organization later
 * passed to createTestResultIntent, because a Granted result for one organization does not cover
 * another. dateString and testName may each be null; null starts at the latest test result date.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI{
    /**
     * Create a test results list or details view for the given context using the given {@link Context}.
     *
     * <p><b>Note:</b> Must be called after {@link #getAccessStatus(PatientContext, IOrganizationInfo)} returns {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The {@link PatientContext patient context} for the component to be displayed in.
     * @param activityContext      A context used for starting the concrete view.
     * @param dateString The date string of the test result to launch directly to, or null to launch the component to the latest test result date
     * @param testName The name of the specific test to launch directly to, or null to launch the component to the latest test result date.
     * @param organization The {@link IOrganizationInfo organization info} for which organization in which to scope the launch.
     * @return An intent that launches the test results view for the given patient context and the desired starting position.
     */
    Intent createTestResultIntent(final PatientContext patientContext, Context activityContext, String dateString, String testName, IOrganizationInfo organization, String orderId);

    /**
     * Returns the status of Test Results detail component for the {@link PatientContext patient context}.
     * @param patientContext The patient context that is accessing the component.
     * @param organization The {@link IOrganizationInfo organization info} for which organization we want the access status.
     *
     * @return The access status of the Test Results detail component.
     */
    ComponentAccessResult getAccessStatus(final PatientContext patientContext, IOrganizationInfo organization);
}
