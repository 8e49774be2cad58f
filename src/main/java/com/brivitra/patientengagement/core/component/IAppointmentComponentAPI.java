package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Appointments component. Every method that creates an intent requires getAccessStatus() to have
 * returned ACCESS_ALLOWED first. That single access check takes no patient or organization argument, so an
 * ACCESS_ALLOWED result covers both appointment intent factories and createProviderIntent. A null
 * appointmentId builds the list view instead of the details view. createAppointmentIntentForOrg
 * also scopes the details to the given organization id. createProviderIntent takes no patient
 * context, only the provider. A provider's isBookable and getOrganizationInfo describe whether and
 * where it can be booked. Keep these parameter orders exactly as declared: patient context comes
 * first in the appointment methods, and several String arguments sit side by side, so swapped ids
 * still compile.
 */
public interface IAppointmentComponentAPI extends IComponentAPI {
    /**
     * Interface representing a provider that can be booked.
     */
    interface IAppointmentProvider {
        /**
         * Get the appointment provider's id.
         *
         * @return The appointment provider's id.
         */
        String getId();

        /**
         * Gets whether the appointment provider is a provider for which booking is enabled.
         *
         * @return True if the appointment provider is a provider for which booking is enabled.
         */
        boolean isBookable();

        /**
         * Get the organziation info for this appointment provider.
         *
         * @return The organization info.
         */
        PEOrganizationInfo getOrganizationInfo();
    }

    /**
     * Create an appointments list or details view for the given context using the given {@link Context}.
     *
     * <p><b>Note:</b> Must be called after {@link #getAccessStatus()} returns {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param activityContext           A context used for starting the concrete view.
     * @param patientContext            The {@link PatientContext patient context} for the component to be displayed in.
     * @param appointmentId The appointment id of the appointment, or null if the list view should be created instead.
     * @return An intent that launches the appointment view for the given patient context and appointment id.
     */
    Intent createAppointmentIntent(final PatientContext patientContext, Context activityContext, String appointmentId);

    /**
     * Create an appointments list or details view for the given context using the given {@link Context}.
     *
     * <p><b>Note:</b> Must be called after {@link #getAccessStatus()} returns {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @param activityContext           A context used for starting the concrete view.
     * @param patientContext            The {@link PatientContext patient context} for the component to be displayed in.
     * @param appointmentId The appointment id of the appointment, or null if the list view should be created instead.
     * @param organizationID            The organization id to show the appointments details from.
     * @return An intent that launches the appointment view for the given patient context and appointment id.
     */
    Intent createAppointmentIntentForOrg(final PatientContext patientContext, final Context activityContext, String appointmentId, final String organizationID);

    /**
     * Returns the status of the Appointments component.
     *
     * @return The access status of the Appointments component.
     */
    ComponentAccessResult getAccessStatus();

    /**
     * Create an IntenttoLaunch booking from provider via Appointments Search-Book page.
     * <b>Note:</b> Must call this method after {@link #getAccessStatus()} returns {@link ComponentAccessResult#ACCESS_ALLOWED}.</p>
     *
     * @return An intent that launches Appointment Web view for the given patient context path.
     */
    Intent createProviderIntent(final Context activityContext, final IAppointmentProvider appointmentProvider);
}
