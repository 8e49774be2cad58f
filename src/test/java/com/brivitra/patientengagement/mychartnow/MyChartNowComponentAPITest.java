/*
 * Tests the Now component API obtained from ComponentAPIProvider under Robolectric. Each test
 * signs in first, then either hosts the API's patient fragment in a ComponentActivity and reads
 * its rendered text, or calls the API's load and count methods directly. openNow builds the screen
 * and blocks until its activity buttons have rendered. dialogText reads the most recent dialog,
 * which lets tests check the welcome message and error dialogs. The expected strings, encounter
 * "7001" and the seven activity codes all come from the data the library rule serves, so they must
 * change together with that data.
 */
package com.brivitra.patientengagement.mychartnow;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static epic.mychart.android.library.customobjects.LibraryTestRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowActivityType;
import com.brivitra.patientengagement.mychartnow.models.NowContextType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.DeepLinkRegistry;
import epic.mychart.android.library.general.SessionState;

@RunWith(RobolectricTestRunner.class)
public class MyChartNowComponentAPITest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to rebuild the admission
     * and discharge dates as offsets from the current time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private IMyChartNowComponentAPI api;

    /**
     * Runs before every test, so each one starts signed in and SessionState.getPatientContext()
     * returns that session's patient.
     */
    @Before
    public void signIn() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // The API is looked up again after each sign-in, so no instance carries over between
        // tests.
        api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
    }

    /**
     * Opens the current patient's Now screen and waits until its activities are shown.
     */
    private ComponentActivity openNow() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and begins loading; null is passed as the context and the screen still shows the
        // signed-in patient's stay.
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.createPatientFragment(null))).setup().get();
        // Loading is asynchronous, and "Visitor Guide" is the last button of the stay list, so its
        // presence means every activity button has rendered.
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textOf(activity.getWindow().getDecorView()).contains("Visitor Guide");
            }
        });
        return activity;
    }

    private static String dialogText() {
        // The latest dialog may already be closed, so isShowing is checked; an empty string
        // therefore means no dialog is up, which the welcome and leaving tests rely on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? textOf(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void theNowScreenShowsTheEncounterAndAButtonPerFeatureWithSecurity() throws Exception {
        ComponentActivity activity = openNow();
        String text = textOf(activity.getWindow().getDecorView());
        assertEquals("Patient Portal", activity.getTitle().toString());

        // The expected dates use the medium style of the current locale and are recomputed from
        // now: two days back for admission and three days ahead for discharge.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The whole header must appear as one contiguous block, with each shown text followed by a
        // newline in layout order.
        assertTrue(text, text.contains("Welcome, Jordan\nYou are staying at Riverside Hospital.\n"
                + "Admitted: " + format.format(new Date(System.currentTimeMillis() - 2 * DAY)) + "\n"
                + "Estimated discharge date: " + format.format(new Date(System.currentTimeMillis() + 3 * DAY)) + "\n"
                + "Reason for stay: Pneumonia, Dehydration\nProblem List\n"));
        assertTrue(text, text.contains("DURING YOUR STAY\nMedications\nTest Results\nEducation\nVisitor Guide\n"));
        // WB_SCHEDULE is among the loaded activities yet must not get a button here, which is the
        // security filtering the test name refers to.
        for (String hidden : Arrays.asList("Schedule")) {
            assertFalse(text, text.contains(hidden));
        }
        PatientContext patient = SessionState.getPatientContext();
        // Looks up the bedside context by encounter id "7001", the same id the pages later carry
        // as csn, and checks its UCI and that its Interconnect URL is the served base URL.
        BedsideContext bedside = ContextProvider.getInstance().getBedsideContextByEncounterId(patient.getOrganization(), patient.getUser(), patient.getPatient(), "7001");
        assertEquals("RIVERSIDE-7001", bedside.getEncounter().getUci());
        assertEquals(LibraryTestRule.standIn().baseUrl(), bedside.getEncounter().getUrl(UrlType.Interconnect));
    }

    @Test
    public void buttonsOpenTheirPagesThroughTheHostAndTheCustomOneHandsOnItsLink() throws Exception {
        ComponentActivity activity = openNow();
        // Visitor Guide opens no page of its own: the click registers a deep link with
        // feature=visitorguide for the host to act on.
        click(activity.getWindow().getDecorView(), "Visitor Guide");
        assertEquals(Collections.singletonMap("feature", "visitorguide"), DeepLinkRegistry.getDeepLinkInfo());

        click(activity.getWindow().getDecorView(), "Medications");
        // The page string must carry mode=medications and end with csn=7001, which ties the opened
        // page to the stay's encounter.
        String page = LibraryTestRule.awaitPage(activity);
        assertTrue(page, page.contains("mode=medications&") && page.endsWith("&csn=7001"));

        // A new Now screen is opened so that Problem List is clicked on a screen that has not
        // already navigated to the Medications page.
        activity = openNow();
        click(activity.getWindow().getDecorView(), "Problem List");
        page = LibraryTestRule.awaitPage(activity);
        assertTrue(page, page.contains("mode=problemlist&") && page.endsWith("&csn=7001"));
    }

    @Test
    public void theWelcomeMessageShowsUntilItIsDismissed() throws Exception {
        openNow();
        assertTrue(dialogText(), dialogText().startsWith("Welcome, Jordan\nYou are staying at Riverside Hospital.\n\nWhile you stay with us"));
        // Cancelling does not count as dismissing: the next open shows the welcome message again.
        ShadowDialog.getLatestDialog().cancel();

        openNow();
        assertTrue(dialogText(), dialogText().startsWith("Welcome, Jordan"));
        // Pressing OK does dismiss it for good; the looper is idled so the click's work finishes,
        // after which no dialog shows, and the third open shows none either.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", dialogText());

        openNow();
        assertEquals("", dialogText());
    }

    @Test
    public void loadActivitiesGivesTheActivitiesOfTheEncounter() throws Exception {
        // The one-element array lets the anonymous callback store its result; it holds either the
        // list or the Integer error id, so an error also fails the list comparison below.
        final Object[] loaded = new Object[1];
        api.loadActivities(SessionState.getPatientContext(), new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {
            @Override
            public void myChartNowActivitiesLoaded(List<String> activities) {
                loaded[0] = activities;
            }

            @Override
            public void myChartNowActivitiesError(int errorId) {
                loaded[0] = errorId;
            }
        });
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });

        assertEquals(Arrays.asList("WB_PROBLEMS", "WB_MEDICATIONS", "WB_SCHEDULE", "WB_CARETEAM", "WB_RESULTS", "WB_EDUCATION", "WB_CUSTOM_FDI"), loaded[0]);
        // Called only after the load has reported; 7 is the size of the list above.
        assertEquals(7, api.getActivityCount(null));
    }

    @Test
    public void missingPartsFallBackInsteadOfFailing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A feature with an empty Name and an unknown activity code must give an empty display
        // name rather than throwing.
        Feature unknown = GsonUtil.createGson().fromJson("{\"Name\":\"\",\"Activity\":\"WB_UNKNOWN\"}", Feature.class);
        assertEquals("", unknown.getDisplayName(context));
        // With null for both trailing arguments, the inpatient header falls back to a generic
        // sentence.
        assertEquals("You are staying with us.", NowContextType.Inpatient.getWelcomeHeader(context, null, null).toString());

        // With null registered under MedicationsBridging, the Medications security check still
        // answers true instead of failing.
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MedicationsBridging, null);
        assertTrue(NowActivityType.Medications.hasSecurityForPatient(SessionState.getPatientContext()));
    }

    @Test
    public void leavingWhileTheActivitiesLoadDoesNotFail() throws Exception {
        ComponentActivity activity = openNow();
        // The welcome message is closed with OK first, so no dialog is showing when the second
        // fragment is added.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment now = api.createPatientFragment(null);
        // commitNow adds the fragment synchronously, so its view and loading indicator exist on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, now).commitNow();
        // Runs the main looper task by task until the stay has loaded, then leaves before the
        // activities' load reports.
        View loading = now.getView().findViewById(R.id.wp_mychart_now_loading);
        // Running a single task at a time matters here: idle() would also run the activities'
        // report and leave nothing to race. The loop sleeps 5 ms when the looper is empty while
        // background work continues, and fails after ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (loading.getVisibility() == View.VISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The fragment is removed before the activities' load has reported back to it.
        activity.getSupportFragmentManager().beginTransaction().remove(now).commitNow();

        // Drains the remaining tasks, including that late report; the test passes only if none of
        // them throws once the fragment is gone.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(now.isAdded());
    }

    @Test
    public void aLoadErrorReachesTheHost() throws Exception {
        // Replacing the user's token with "expired" makes the loads fail, which sends the error to
        // the host as a dialog.
        SessionState.getCurrentUser().setToken("expired", TokenType.MyChart);
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.createPatientFragment(null))).setup().get();

        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialogText().isEmpty();
            }
        });

        // The dialog must show the library's generic server error, and the loading view must still
        // exist but be hidden.
        assertTrue(dialogText(), dialogText().contains(activity.getString(epic.mychart.android.library.R.string.wp_generic_servererror)));
        assertNotNull(activity.findViewById(R.id.wp_mychart_now_loading));
        assertFalse(activity.findViewById(R.id.wp_mychart_now_loading).isShown());
    }
}
