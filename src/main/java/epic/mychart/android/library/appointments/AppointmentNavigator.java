/*
 * Turns an appointment into an intent for a ComponentActivity that hosts a web page fragment, and
 * gives the other appointment screens the shared builder of those fragments. createIntent reads
 * the CSN, visit type and linked organization from the Appointment and passes them to
 * createIntentForCsn. createIntentForCsn picks the id parameter's name and calls createWebFragment
 * with the appointmentdetails mode. createWebFragment pairs up its variadic names and values,
 * drops blank values and falls back to the session's patient when none is given. The class holds
 * no state, and isAvailable reads the login and feature flags again on every call.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.springboard.SpringboardFeature;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * Opens one appointment: its details page. Also builds the web pages of the other appointment
 * screens.
 */
public final class AppointmentNavigator {

    private AppointmentNavigator() {
    }

    /**
     * Whether the signed-in patient may see appointments and the server shows them.
     */
    public static boolean isAvailable() {
        // All three checks must pass; a logged-out session short-circuits before either feature
        // flag is read.
        return AuthenticationUtil.isLoggedIn() && SpringboardFeature.APPOINTMENTS_LIST.isServerSupported()
                && SpringboardFeature.APPOINTMENTS_LIST.isSecurityEnabled();
    }

    public static Intent createIntent(Context context, Appointment appointment) {
        PEOrganizationInfo organization = appointment.getOrganization();
        // Only PastAdmission counts as a past admission, while Past and Upcoming both give false;
        // the patient is passed as null so the session's patient is used, and isCsn is fixed to
        // true.
        return createIntentForCsn(context, appointment.getCsn(), appointment.getVisitType() == Appointment.VisitType.PastAdmission, null,
                organization == null ? null : organization.getOrganizationId(), true);
    }

    /**
     * @param id              The appointment's CSN, or its appointment id when isCsn is false.
     * @param isPastAdmission Whether it is a past hospital stay.
     * @param patientContext  The patient it belongs to; null for the current patient.
     * @param organizationId  The linked organization it is at; null for the session's own.
     */
    public static Intent createIntentForCsn(Context context, String id, boolean isPastAdmission, PatientContext patientContext,
                                            String organizationId, boolean isCsn) {
        // With isCsn false the id goes out under AppointmentID instead of CSN; a null
        // organizationId is dropped by the blank check in createWebFragment, so no OrgID is sent,
        // while PastAdmission is always sent as "true" or "false".
        return ComponentActivity.createIntent(context, createWebFragment("appointmentdetails", patientContext, isCsn ? "CSN" : "AppointmentID", id,
                "PastAdmission", String.valueOf(isPastAdmission), "OrgID", organizationId));
    }

    /**
     * The web page of the mode for the patient (null: the current patient), with the parameters
     * given as name, value, name, value...; blank values are left out.
     */
    public static MyChartWebViewFragment createWebFragment(String mode, PatientContext patientContext, String... namesAndValues) {
        List<Parameter> parameters = new ArrayList<>();
        // Walks the array two entries at a time; the i + 1 < length test skips a trailing name
        // that has no value, so five entries give two parameters and the fifth is ignored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            // A blank value drops the whole pair, so a name never goes out with an empty value.
            if (!StringUtils.isBlank(namesAndValues[i + 1])) {
                parameters.add(new Parameter(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        // The chosen patient fills both patient arguments of the web args below.
        PatientContext patient = patientContext != null ? patientContext : SessionState.getPatientContext();
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(patient, patient, mode, parameters));
    }
}
