/*
 * Tests TaskDisplayUtil's display text rules under Robolectric, using models built from JSON
 * through GsonUtil's Gson. The JSON uses unquoted keys and single quotes, which Gson's default
 * parsing accepts. Tests whose results depend on the session, such as E-Visit titles and
 * medication names, call LibraryTestRule.signIn before formatting; the others need only the
 * application context. Each assertion traces one input shape to the exact string or colour it must
 * produce.
 */
package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.MutableInt;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.utils.TaskDisplayUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;

/**
 * The display rules, on models read from the server's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDisplayUtilTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    /**
     * Robolectric's application context, created anew for each test instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T> T read(String json, Class<T> type) {
        return GsonUtil.createGson().fromJson(json, type);
    }

    private String appointmentTitle(String json) {
        return TaskDisplayUtil.getAppointmentTitle(read(json, Appointment.class), context);
    }

    @Test
    public void anAppointmentWithoutTitleIsNamedAfterItsComponents() {
        // The appointment's own Title wins even when it has components. An empty appointment gets
        // "Office Visit", and a single component gives its own title. A blank component title is
        // replaced by "Office Visit". With four components the result is the first title plus the
        // count of the rest, "Lab and 3 more".
        assertEquals("Physical", appointmentTitle("{Title: 'Physical', ComponentAppointments: [{Title: 'Lab'}]}"));
        assertEquals("Office Visit", appointmentTitle("{}"));
        assertEquals("Lab", appointmentTitle("{ComponentAppointments: [{Title: 'Lab'}]}"));
        assertEquals("Lab and Office Visit", appointmentTitle("{ComponentAppointments: [{Title: 'Lab'}, {Title: ' '}]}"));
        assertEquals("Lab and 3 more", appointmentTitle("{ComponentAppointments: [{Title: 'Lab'}, {}, {}, {}]}"));
    }

    @Test
    public void anEVisitIsTitledWithTheOrganizationsNameAndItsStatus() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // NEW_MESSAGE reads "new response", UNDER_REVIEW reads "submitted", and a missing status
        // reads "not submitted". On the last line, the appointment's own COMPLETED status
        // overrides the E-Visit's NOT_SUBMITTED.
        assertEquals("E-Visit for Cough: new response", appointmentTitle("{EVisit: {ReasonForVisit: 'Cough', Status: 'NEW_MESSAGE'}}"));
        assertEquals("E-Visit for Cough: submitted", appointmentTitle("{EVisit: {ReasonForVisit: 'Cough', Status: 'UNDER_REVIEW'}}"));
        assertEquals("E-Visit for Cough: not submitted", appointmentTitle("{EVisit: {ReasonForVisit: 'Cough'}}"));
        assertEquals("E-Visit for Cough: submitted", appointmentTitle("{Status: 'COMPLETED', EVisit: {ReasonForVisit: 'Cough', Status: 'NOT_SUBMITTED'}}"));
    }

    /**
     * The health advisory's status text and the colour it is shown in.
     */
    private String status(String json, int[] colorOut) {
        StringBuilder time = new StringBuilder();
        MutableInt color = new MutableInt(0);
        // Of the four output holders, only the first StringBuilder and the colour are read back;
        // the last one is seeded with "status".
        TaskDisplayUtil.formatHealthAdvisoryStatus(read(json, HealthAdvisory.class), context, time, new StringBuilder(), color, new StringBuilder("status"));
        // The colour is passed out through the array because the method already returns the text.
        colorOut[0] = color.value;
        return time.toString();
    }

    @Test
    public void aSubmissionComesBeforeTheThrottleTextWhichComesBeforeTheStatus() {
        int[] color = new int[1];
        // The due date uses the server's /Date(milliseconds)/ form, and the same value is shared
        // by the cases below.
        String due = "DueDate: '/Date(1767225600000)/'";
        // A submission that was made wins over both the throttle text and the status, and leaves
        // the colour at its initial 0.
        assertEquals("Last submitted " + medium(1767225600000L),
                status("{Status: 'OVERDUE', ThrottleStatus: 'Call us', Submission: {Submitted: true, SubmittedDate: '/Date(1767225600000)/'}}", color));
        assertEquals(0, color[0]);
        // Without a submission, the throttle text replaces the status text while the colour still
        // follows OVERDUE.
        assertEquals("Call us", status("{Status: 'OVERDUE', ThrottleStatus: 'Call us', " + due + "}", color));
        assertEquals(R.color.wp_HealthAdvisory_Overdue, color[0]);
        // A '<BLANK>' throttle text gives empty text, but the colour is still set from DUE.
        assertEquals("", status("{Status: 'DUE', ThrottleStatus: '<BLANK>', " + due + "}", color));
        assertEquals(R.color.wp_HealthAdvisory_Due, color[0]);
        // For DUE_SOON the throttle text is ignored and the due date is shown.
        assertEquals("Due on " + medium(1767225600000L), status("{Status: 'DUE_SOON', ThrottleStatus: 'Call us', " + due + "}", color));
        assertEquals(R.color.wp_HealthAdvisory_DueSoon, color[0]);
        // A submission with Submitted false counts as none, and with no due date the plain status
        // word is shown.
        assertEquals("Overdue", status("{Status: 'OVERDUE', Submission: {Submitted: false}}", color));
        assertEquals("Not due", status("{Status: 'AGED_OUT', " + due + "}", color));
        assertEquals(R.color.wp_HealthAdvisory_NeverDue, color[0]);
    }

    private static String medium(long millis) {
        // The expected dates come from the same DateUtil medium format, so they follow the test's
        // locale rather than a fixed pattern.
        return DateUtil.formatDateMedium(RuntimeEnvironment.getApplication(), new Date(millis));
    }

    @Test
    public void friendlyMedicationNamesAreShownOnlyWhenTheServerSupportsThem() throws Exception {
        Medication medication = read("{Name: 'Atorvastatin 20 mg tablet', FriendlyNames: [{Type: '1', Name: 'Lipitor'}, {Type: '2', Name: 'atorvastatin'}]}", Medication.class);
        LibraryTestRule.signIn("patient", "password");
        // Before the server lists the feature, friendly names are ignored and Name is shown as is.
        assertEquals("Atorvastatin 20 mg tablet", TaskDisplayUtil.MedicationNameFormatter.getMedicationDisplayName(medication, context, SessionState.getPatientContext()));
        // Without a Name, FullName is used, and a blank friendly name does not replace it.
        assertEquals("Warfarin 5 mg", TaskDisplayUtil.MedicationNameFormatter.getMedicationDisplayName(
                read("{FullName: 'Warfarin 5 mg', FriendlyNames: [{Type: '3', Name: ' '}]}", Medication.class), context, SessionState.getPatientContext()));

        // Adds 3 to the served organization's SupportedFeatures and signs in again so the session
        // picks it up; the finally block removes it even if sign-in throws, leaving the shared
        // data unchanged for other tests.
        @SuppressWarnings("unchecked")
        List<Object> serverFeatures = (List<Object>) ((Map<String, Object>) LibraryTestRule.standIn().data().get("Organization")).get("SupportedFeatures");
        serverFeatures.add(3L);
        try {
            LibraryTestRule.signIn("patient", "password");
        } finally {
            serverFeatures.remove(3L);
        }
        // With the feature on, type '1' shows as a common name and type '2' as a generic name,
        // each with its label.
        assertEquals("Lipitor (common name)", TaskDisplayUtil.MedicationNameFormatter.getMedicationDisplayName(medication, context, SessionState.getPatientContext()));
        assertEquals("atorvastatin (generic name)", TaskDisplayUtil.MedicationNameFormatter.getGenericDisplayName(medication, context, SessionState.getPatientContext()));
        // Type '3' at index 0 gives the bare name with no label added.
        assertEquals("Spray", TaskDisplayUtil.MedicationNameFormatter.getFriendlyName(read("{FriendlyNames: [{Type: '3', Name: 'Spray'}]}", Medication.class).getFriendlyNames(), 0, context));
    }

    @Test
    public void reminderGroupsHaveBuiltInNamesAndOthersTheServers() {
        // IDs 1 and 7 have built-in names that override the server's Name, ID 12 keeps the
        // server's name, and a null group gives an empty string.
        assertEquals("Morning", TaskDisplayUtil.getReminderGroupName(read("{ID: 1, Name: 'Early'}", NotificationGroup.class), context));
        assertEquals("By end of day", TaskDisplayUtil.getReminderGroupName(read("{ID: 7}", NotificationGroup.class), context));
        assertEquals("After lunch", TaskDisplayUtil.getReminderGroupName(read("{ID: 12, Name: 'After lunch'}", NotificationGroup.class), context));
        assertEquals("", TaskDisplayUtil.getReminderGroupName(null, context));
    }
}
