package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Access is scoped to an organization. Check getAccessStatus with the same organization later
 * passed to createTestResultIntent, because an ACCESS_ALLOWED result for one organization does not cover
 * another.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI{
    /**
     * Create the details view of one test result for the given context using the given {@link Context}.
     *
     * <p><b>Note:</b> Must be called after {@link #getAccessStatus(PatientContext, IOrganizationInfo)} returns {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param patientContext The {@link PatientContext patient context} for the component to be displayed in.
     * @param activityContext      A context used for starting the concrete view.
     * @param orderId The order of the test result.
     * @param resultId The test result to launch directly to.
     * @param organization The {@link IOrganizationInfo organization info} for which organization in which to scope the launch.
     * @param origin Where the result is opened from.
     * @return An intent that launches the test result's details view for the given patient context.
     */
    Intent createTestResultIntent(final PatientContext patientContext, Context activityContext, String orderId, String resultId, IOrganizationInfo organization, String origin);

    /**
     * Returns the status of Test Results detail component for the {@link PatientContext patient context}.
     * @param patientContext The patient context that is accessing the component.
     * @param organization The {@link IOrganizationInfo organization info} for which organization we want the access status.
     *
     * @return The access status of the Test Results detail component.
     */
    ComponentAccessResult getAccessStatus(final PatientContext patientContext, IOrganizationInfo organization);
}
