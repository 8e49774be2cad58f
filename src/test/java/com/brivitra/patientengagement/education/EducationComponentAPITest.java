/*
 * Tests the education component through its API. It covers the patient's title list with Assigned
 * and Completed sections and its empty state, the encounter list reached from the Now screen's
 * grid, opening a title's page, a server error and a retry, and access statuses. signIn runs
 * before every test. open hosts a fragment in ComponentActivity and waits for a given text,
 * because the lists arrive after the view is built. Tests that edit the server's data map undo it
 * in finally blocks.
 */
package com.brivitra.patientengagement.education;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static epic.mychart.android.library.customobjects.LibraryTestRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;

@RunWith(RobolectricTestRunner.class)
public class EducationComponentAPITest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private IEducationComponentAPI api;

    @Before
    public void signIn() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
    }

    /**
     * Opens the fragment in the component host and waits until it shows the text.
     */
    private static ComponentActivity open(Fragment fragment, final String shown) throws Exception {
        // setup() runs the activity to resumed, and the wait then covers the asynchronous load.
        final ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)).setup().get();
        awaitText(activity, shown);
        return activity;
    }

    private static void awaitText(final ComponentActivity activity, final String shown) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textOf(activity.getWindow().getDecorView()).contains(shown);
            }
        });
    }

    @Test
    public void thePatientsTitlesShowInAssignedAndCompletedSectionsAndNoneShowTheEmptyText() throws Exception {
        ComponentActivity activity = open(api.createPatientFragment(SessionState.getPatientContext()), "Understanding");

        String text = textOf(activity.getWindow().getDecorView());
        // Each "Assigned " line is checked only up to its trailing space, so the date that follows
        // it does not matter.
        assertTrue(text, text.startsWith("Assigned\nEating for a Healthy Heart\nAssigned ") && text.contains("\nManaging Seasonal Allergies\nAssigned ")
                && text.contains("\nCompleted\nUnderstanding Your Cholesterol Numbers\nAssigned "));
        assertEquals("Education", activity.getTitle().toString());

        // remove hands back the old value, and the finally block puts it back even when the
        // assertion fails.
        Map<String, Object> patient = (Map<String, Object>) ((List<?>) LibraryTestRule.standIn().data().get("Patients")).get(0);
        Object titles = patient.remove("EducationTitles");
        try {
            activity = open(api.createPatientFragment(SessionState.getPatientContext()), "You have no education assigned.");
            // With no titles, the whole text is the empty message and the title line, with no
            // section headers.
            assertEquals("You have no education assigned.\nEducation\n", textOf(activity.getWindow().getDecorView()));
        } finally {
            patient.put("EducationTitles", titles);
        }
    }

    @Test
    public void theEncountersTitlesOpenFromTheNowScreensGrid() throws Exception {
        IMyChartNowComponentAPI now = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        ComponentActivity activity = open(now.createPatientFragment(null), "Visitor Guide");

        // Clicking the grid item opens the encounter's list in the same activity, where the
        // headers read "during your stay".
        click(activity.getWindow().getDecorView(), "Education");
        awaitText(activity, "Drinking");
        String text = textOf(activity.getWindow().getDecorView());
        assertTrue(text, text.startsWith("Assigned during your stay\nRecovering from Pneumonia\nAssigned ")
                && text.contains("\nUsing Your Incentive Spirometer\nAssigned ") && text.contains("\nCompleted during your stay\nDrinking Enough Fluids\n"));
    }

    @Test
    public void aTitleOpensItsPageAndAnExtensibleLinkThePageTheServerGivesForIt() throws Exception {
        PatientContext patient = SessionState.getPatientContext();
        ComponentActivity activity = open(api.createPatientFragment(patient), "Eating");
        click(activity.getWindow().getDecorView(), "Eating for a Healthy Heart");
        String page = LibraryTestRule.awaitPage(activity);
        // Each title's page is the education mode page, and its link value ends the URL.
        assertTrue(page, page.contains("/MyChart/inside.asp?mode=education&") && page.endsWith("&link=healthy-heart"));

        activity = open(api.createPatientFragment(patient), "Managing");
        click(activity.getWindow().getDecorView(), "Managing Seasonal Allergies");
        page = LibraryTestRule.awaitPage(activity);
        assertTrue(page, page.contains("/MyChart/inside.asp?mode=education&") && page.endsWith("&link=seasonal-allergies"));
    }

    @Test
    public void aServerErrorReachesTheHostAndOpeningTheListAgainAsksAnew() throws Exception {
        // Saves the real token and swaps in one the server refuses, so the first load fails.
        String token = SessionState.getCurrentUser().getToken(TokenType.MyChart);
        SessionState.getCurrentUser().setToken("expired", TokenType.MyChart);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.createPatientFragment(SessionState.getPatientContext()))).setup().get();

        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && textOf(dialog.getWindow().getDecorView()).contains("We could not complete your request.");
            }
        });

        // Restores the token and commitNow swaps in a new fragment at once; it loads again, so the
        // earlier failure does not stick.
        SessionState.getCurrentUser().setToken(token, TokenType.MyChart);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, api.createPatientFragment(SessionState.getPatientContext())).commitNow();
        awaitText(activity, "Understanding");
    }

    @Test
    public void accessNeedsASignedInPatientAndAServerWithEducation() throws Exception {
        PatientContext patient = SessionState.getPatientContext();
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getPatientAccessStatus(patient));
        // A null encounter context gives NOT_AUTHENTICATED here.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getEncounterAccessStatus(null));

        List<Object> supported = (List<Object>) ((Map<?, ?>) LibraryTestRule.standIn().data().get("Organization")).get("SupportedFeatures");
        // Keeps the position so the finally block puts 22L back in the same place; here remove
        // takes an int and removes by index, and throws if 22L was absent and indexOf gave -1.
        int education = supported.indexOf(22L);
        supported.remove(education);
        try {
            LibraryTestRule.signIn("patient", "password");
            assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.getPatientAccessStatus(SessionState.getPatientContext()));
        } finally {
            supported.add(education, 22L);
        }

        // After the session is cleared, the context taken at the start gives NOT_AUTHENTICATED.
        SessionState.clear();
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getPatientAccessStatus(patient));
    }
}
