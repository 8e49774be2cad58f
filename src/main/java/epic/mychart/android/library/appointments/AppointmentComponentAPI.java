/*
 * Implements the appointments component entry points for the host: intents for the list or for one
 * appointment, an access check, and an intent to book a provider. The access check runs its tests
 * in a fixed order, so the first one that fails decides the result.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The appointments component: the list screen, one appointment's page, and booking with a
 * provider on the scheduling page.
 */
public class AppointmentComponentAPI implements IAppointmentComponentAPI {

    @Override
    public Intent createAppointmentIntent(PatientContext patientContext, Context activityContext, String appointmentId) {
        // Passes a null organization id to the organization-aware variant.
        return createAppointmentIntentForOrg(patientContext, activityContext, appointmentId, null);
    }

    /**
     * Without an appointment id, the list of the current patient.
     */
    @Override
    public Intent createAppointmentIntentForOrg(PatientContext patientContext, Context activityContext, String appointmentId, String organizationID) {
        if (appointmentId == null) {
            return AppointmentListFragment.createIntent(activityContext);
        }
        // Opens the appointment by CSN with both boolean flags false; the patient context and
        // organization id are passed along unchanged.
        return AppointmentNavigator.createIntentForCsn(activityContext, appointmentId, false, patientContext, organizationID, false);
    }

    @Override
    public ComponentAccessResult getAccessStatus() {
        // Login is checked first, so a signed-out user gets NOT_AUTHENTICATED even when the server
        // also lacks the feature.
        if (!AuthenticationUtil.isLoggedIn()) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!SpringboardFeature.APPOINTMENTS_LIST.isServerSupported()) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        // Either the feature's security being off or the list fragment reporting itself
        // unavailable gives MISSING_SECURITY.
        if (!SpringboardFeature.APPOINTMENTS_LIST.isSecurityEnabled() || !AppointmentListFragment.isAvailable()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Null for a provider that cannot be booked.
     */
    @Override
    public Intent createProviderIntent(Context activityContext, IAppointmentProvider appointmentProvider) {
        // Throws NullPointerException if appointmentProvider is null.
        if (!appointmentProvider.isBookable()) {
            return null;
        }
        PEOrganizationInfo organization = appointmentProvider.getOrganizationInfo();
        // A provider without an organization still gets an intent, with a null OrgID extra;
        // ProviderID is always set.
        return new Intent(activityContext, WebSchedulingActivity.class).putExtra("ProviderID", appointmentProvider.getId())
                .putExtra("OrgID", organization == null ? null : organization.getOrganizationId());
    }
}
