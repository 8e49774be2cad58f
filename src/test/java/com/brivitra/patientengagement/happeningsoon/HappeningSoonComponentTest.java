/*
 * Tests the happening-soon schedule component for a bedside encounter: its access statuses,
 * today's timeline and row order, details for each event kind, the widget inside the Now screen,
 * and a load error. bedside() loads the Now info through the Now API, registers its encounter with
 * ContextProvider and returns the matching BedsideContext; every encounter test starts there.
 * row() formats expected times with the same DateUtil call the screen uses, so the expected text
 * follows the current locale and day.
 */
package com.brivitra.patientengagement.happeningsoon;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static epic.mychart.android.library.customobjects.LibraryTestRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;

@RunWith(RobolectricTestRunner.class)
public class HappeningSoonComponentTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private IHappeningSoonComponentAPI api;

    @Before
    public void signIn() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
    }

    /**
     * Loads the patient's Now info as the Now screen does, and gives the context of its encounter.
     */
    private static BedsideContext bedside() throws Exception {
        final PatientContext patient = SessionState.getPatientContext();
        // One-element array so the anonymous listener can hand the model back; the error listener
        // is null, so a failure leaves await polling.
        final NowInfo[] info = new NowInfo[1];
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class)
                .loadNowInfo(patient, new OnWebServiceCompleteListener<NowInfo>() {
                    @Override
                    public void onComplete(NowInfo model) {
                        info[0] = model;
                    }
                }, null);
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        });
        // Registers the loaded encounter first; getBedsideContext then builds its context from
        // that registered list.
        ContextProvider.getInstance().setEncounters(patient.getOrganization(), patient.getUser(), patient.getPatient(), Collections.singletonList(info[0].getEncounter()));
        return ContextProvider.getInstance().getBedsideContext(patient.getOrganization(), patient.getUser(), patient.getPatient(), info[0].getEncounter());
    }

    /**
     * Shows the fragment as a host app would, and waits until the text appears.
     */
    private static ComponentActivity show(androidx.fragment.app.Fragment fragment, final String text) throws Exception {
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)).setup().get();
        awaitText(activity, text);
        return activity;
    }

    private static void awaitText(final ComponentActivity activity, final String text) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads only the content view, so the exact-match assertion below compares against
                // the fragment's own text.
                return textOf(activity.findViewById(android.R.id.content)).contains(text);
            }
        });
    }

    /**
     * A timeline row: the time of today at hour:minute, the title and the kind.
     */
    private static String row(int hour, int minute, String title, String kind) {
        // Today's date with only the hour and minute replaced; row(8, 0, "X", "Medication") gives
        // the formatted time, "\n", "X\n" and "Medication\n".
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        return DateUtil.formatDateWithType(RuntimeEnvironment.getApplication(), today.getTime(), DateUtil.DateFormatType.TIME) + "\n" + title + "\n" + kind + "\n";
    }

    @Test
    public void accessIsCheckedForContextSessionSecurityAndServerInThatOrder() throws Exception {
        BedsideContext bedside = bedside();
        Map<String, Object> data = LibraryTestRule.standIn().data();
        @SuppressWarnings("unchecked")
        List<Object> serverFeatures = (List<Object>) ((Map<String, Object>) data.get("Organization")).get("SupportedFeatures");
        @SuppressWarnings("unchecked")
        List<Object> securityPoints = (List<Object>) ((Map<String, Object>) ((List<Object>) data.get("Patients")).get(0)).get("SecurityPoints");

        // A null context gives UNKNOWN_ERROR here, not NOT_AUTHENTICATED.
        assertEquals(ComponentAccessResult.UNKNOWN_ERROR, api.getEncounterAccessStatus(null));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getEncounterAccessStatus(bedside));
        // Boxed 13L picks remove(Object), so the value is removed, not an index. Both changes are
        // made at once, and the sign-out and sign-in reload them.
        serverFeatures.remove(13L);
        securityPoints.add("DENYBEDSIDESCHEDULE");
        try {
            AuthenticationUtil.signOut();
            LibraryTestRule.signIn("patient", "password");
            // Security is checked before the server feature, and a denied context gets no
            // fragment.
            assertEquals(ComponentAccessResult.MISSING_SECURITY, api.getEncounterAccessStatus(bedside));
            assertNull(api.createEncounterFragment(bedside));
            securityPoints.remove("DENYBEDSIDESCHEDULE");
            AuthenticationUtil.signOut();
            LibraryTestRule.signIn("patient", "password");
            // With only the feature missing, the answer becomes MISSING_SERVER_UPDATE.
            assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.getEncounterAccessStatus(bedside));
        } finally {
            // Removing the deny point a second time is harmless, because remove returns false when
            // the value is absent.
            securityPoints.remove("DENYBEDSIDESCHEDULE");
            serverFeatures.add(13L);
        }
        AuthenticationUtil.signOut();
        // After sign-out the same context gives NOT_AUTHENTICATED.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getEncounterAccessStatus(bedside));
    }

    @Test
    public void theTimelineListsTodaysEventsOfTheEncounterInTimeOrder() throws Exception {
        String text = textOf(show(api.createEncounterFragment(bedside()), "Family visit").findViewById(android.R.id.content));

        // Exact match: the content holds only the header and six rows sorted by time, so the 18:30
        // event comes before the 20:00 one.
        assertEquals("Today's schedule\n" + row(8, 0, "Amoxicillin 500 mg capsule", "Medication") + row(10, 30, "Chest X-ray", "Appointment")
                + row(13, 0, "Bronchoscopy", "Surgery") + row(16, 0, "Breathing exercises", "Care task") + row(18, 30, "Family visit", "Your event")
                + row(20, 0, "Acetaminophen 650 mg tablet", "Medication"), text);
    }

    @Test
    public void tappingAnEventShowsTheDetailsOfItsKind() throws Exception {
        String[][] events = {
                {"Chest X-ray", "Appointment", "Provider: Dr. Lena Park\nDepartment: Riverside Radiology\nLocation: Ground floor, room G12\n"},
                {"Amoxicillin 500 mg capsule", "Medication", "Medication: Amoxicillin 500 mg capsule\nDose: 500 mg\nRoute: By mouth\n"},
                {"Bronchoscopy", "Surgery", "Procedure: Flexible bronchoscopy\nSurgeon: Dr. Omar Haddad\n"},
                {"Breathing exercises", "Care task", "Performed by: Respiratory therapy\n"},
                {"Family visit", "Your event", "Note: Sam brings the kids and dinner.\n"},
        };
        BedsideContext bedside = bedside();
        for (String[] event : events) {
            // Each event gets a fresh activity, because a click replaces the list with that
            // event's details.
            ComponentActivity activity = show(api.createEncounterFragment(bedside), event[0]);
            click(activity.getWindow().getDecorView(), event[0]);
            awaitText(activity, event[2]);

            String text = textOf(activity.findViewById(android.R.id.content));
            // The details start with the title and kind lines, and the schedule header is gone.
            assertTrue(text, text.startsWith(event[0] + "\n" + event[1] + "\n"));
            assertFalse(text, text.contains("Today's schedule"));
        }
    }

    @Test
    public void theNowScreenShowsTheScheduleWidgetBetweenTheHeaderAndTheActivities() throws Exception {
        IMyChartNowComponentAPI now = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        String text = textOf(show(now.createPatientFragment(null), "Family visit").findViewById(android.R.id.content));

        // Puts the widget after the "Problem List" line and before the "Care Team" section.
        assertTrue(text, text.contains("Problem List\nToday's schedule\n" + row(8, 0, "Amoxicillin 500 mg capsule", "Medication")));
        assertTrue(text, text.contains(row(20, 0, "Acetaminophen 650 mg tablet", "Medication") + "Care Team\n"));
    }

    @Test
    public void aScheduleLoadErrorReachesTheHost() throws Exception {
        BedsideContext bedside = bedside();
        // A token the server refuses makes the schedule load fail.
        SessionState.getCurrentUser().setToken("expired", TokenType.MyChart);
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.createEncounterFragment(bedside))).setup().get();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });

        // The dialog shows the generic server error string, and the loading view is no longer
        // shown once the error arrives.
        assertTrue(textOf(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).contains(activity.getString(epic.mychart.android.library.R.string.wp_generic_servererror)));
        assertFalse(activity.findViewById(R.id.wp_happening_soon_loading).isShown());
    }
}
