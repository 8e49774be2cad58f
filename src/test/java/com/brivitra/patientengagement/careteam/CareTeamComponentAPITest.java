/*
 * Exercises the care-team component through its API object: patient and encounter access checks,
 * the fragments it creates, and the care-team widget on the Now screen. Tests edit the server
 * data's supported-feature and security-point lists in place. setUp snapshots both lists and
 * restore puts them back after every test. Each check after such an edit signs in again before
 * asking for a status. Encounter tests go through signInToEncounter, which opens the Now screen
 * and waits for it before asking ContextProvider for the context of encounter "7001".
 */
package com.brivitra.patientengagement.careteam;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static epic.mychart.android.library.customobjects.LibraryTestRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;

@RunWith(RobolectricTestRunner.class)
public class CareTeamComponentAPITest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private ICareTeamComponentAPI api;
    /**
     * Live lists held inside the server's data map, not copies, so adding or removing here changes
     * what the next sign-in reads.
     */
    private List<Object> features;
    private List<Object> securityPoints;
    /**
     * Snapshots filled in setUp and never cleared; this holds because JUnit builds a fresh
     * instance of the class for every test method.
     */
    private final List<Object> savedFeatures = new ArrayList<>();
    private final List<Object> savedSecurityPoints = new ArrayList<>();

    /**
     * The stand-in's organization features and the sample patient's security points, restored
     * after each test.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Map<String, Object> data = LibraryTestRule.standIn().data();
        features = (List<Object>) ((Map<String, Object>) data.get("Organization")).get("SupportedFeatures");
        // Reaches into the first patient of the "Patients" list; the casts follow the nesting of
        // the data map and throw ClassCastException if that shape changes.
        securityPoints = (List<Object>) ((Map<String, Object>) ((List<Object>) data.get("Patients")).get(0)).get("SecurityPoints");
        savedFeatures.addAll(features);
        savedSecurityPoints.addAll(securityPoints);
        api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
    }

    @After
    public void restore() {
        // Clears and refills the same list objects instead of replacing them, because the data map
        // keeps its own references to these lists.
        features.clear();
        features.addAll(savedFeatures);
        securityPoints.clear();
        securityPoints.addAll(savedSecurityPoints);
    }

    /**
     * setup() drives the activity through create, start and resume, so the hosted fragment has a
     * view before the caller reads any text.
     */
    private static ComponentActivity open(Fragment fragment) {
        return Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)).setup().get();
    }

    /**
     * Signs in, opens the Now screen and gives the context of its encounter.
     */
    private static EncounterContext signInToEncounter() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        final ComponentActivity now = open(ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).createPatientFragment(null));
        awaitText(now, "Visitor Guide");
        PatientContext patient = SessionState.getPatientContext();
        return ContextProvider.getInstance().getBedsideContextByEncounterId(patient.getOrganization(), patient.getUser(), patient.getPatient(), "7001");
    }

    /**
     * Polls until the decor view's text contains the wanted string, then reads the whole text once
     * more so callers can assert on the lines around it.
     */
    private static String awaitText(final ComponentActivity activity, final String text) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textOf(activity.getWindow().getDecorView()).contains(text);
            }
        });
        return textOf(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that collects every ProviderImageView; the loop re-checks instanceof each
     * round, so a leaf view runs it zero times.
     */
    private static void photos(View view, List<ProviderImageView> found) {
        if (view instanceof ProviderImageView) {
            found.add((ProviderImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            photos(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void patientAccessChecksThePatientThenItsSecurityPointThenTheServer() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        PatientContext patient = SessionState.getPatientContext();
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getPatientAccessStatus(patient));
        // Clearing the session turns the same, still non-null context into NOT_AUTHENTICATED, and
        // a null context gets the same answer.
        SessionState.clear();
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getPatientAccessStatus(patient));
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getPatientAccessStatus(null));

        // Long.valueOf is needed because remove(16) with an int would remove by index, not the
        // value 16 the feature list holds.
        features.remove(Long.valueOf(16));
        LibraryTestRule.signIn("patient", "password");
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.getPatientAccessStatus(SessionState.getPatientContext()));

        // Feature 16 is still removed here, so MISSING_SECURITY coming back shows the security
        // point is checked before the server feature.
        securityPoints.remove("ProviderWidgetList");
        LibraryTestRule.signIn("patient", "password");
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.getPatientAccessStatus(SessionState.getPatientContext()));
    }

    @Test
    public void encounterAccessChecksTheEncounterThenTheDenyPointThenTheServer() throws Exception {
        EncounterContext encounter = signInToEncounter();
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.getEncounterAccessStatus(encounter));
        // An empty encounter list makes the same context NOT_AUTHENTICATED, and
        // createEncounterFragment then returns null.
        ContextProvider.getInstance().setEncounters(encounter.getOrganization(), encounter.getUser(), encounter.getPatient(), Collections.<IPEEncounter>emptyList());
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, api.getEncounterAccessStatus(encounter));
        assertEquals(null, api.createEncounterFragment(encounter));

        features.remove(Long.valueOf(17));
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, api.getEncounterAccessStatus(signInToEncounter()));

        // Feature 17 stays removed while the deny point is added, so the security answer wins over
        // the server answer.
        securityPoints.add("DENYBedsideCareTeam");
        assertEquals(ComponentAccessResult.MISSING_SECURITY, api.getEncounterAccessStatus(signInToEncounter()));
    }

    @Test
    public void theNowScreenListsTheEncountersProvidersWithTheirPhotos() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        final ComponentActivity now = open(ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).createPatientFragment(null));
        // Waits for the last row and then checks that the header, the three name and role pairs
        // and the next section appear in this order.
        String text = awaitText(now, "Registered Nurse");
        assertTrue(text, text.contains("Care Team\nDr. Marcus Bell\nAttending Physician\nDr. Lena Fischer\nPulmonology Consultant\n"
                + "Grace Okafor, RN\nRegistered Nurse\nDURING YOUR STAY\n"));

        final List<ProviderImageView> photos = new ArrayList<>();
        photos(now.getWindow().getDecorView(), photos);
        assertEquals(3, photos.size());
        // The three views exist before their images do, so this polls until every one has a
        // drawable.
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ProviderImageView photo : photos) {
                    if (photo.getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void aProviderOpensItsDetails() throws Exception {
        EncounterContext encounter = signInToEncounter();
        ComponentActivity careTeam = open(api.createEncounterFragment(encounter));
        awaitText(careTeam, "Dr. Lena Fischer");
        // The click acts on the text in the decor view, and the details open inside the same
        // activity.
        click(careTeam.getWindow().getDecorView(), "Dr. Lena Fischer");

        String text = awaitText(careTeam, "Riverside Health");
        assertTrue(text, text.contains("Dr. Lena Fischer\nPulmonology Consultant\nRiverside Health\nDr. Fischer is a pulmonologist."));
    }

    @Test
    public void anOrganizationWithoutTheNewerCareTeamGetsTheLegacyCalls() throws Exception {
        // With 30 gone from the supported features, the same click still reaches the nurse's
        // details.
        features.remove(Long.valueOf(30));
        ComponentActivity careTeam = open(api.createEncounterFragment(signInToEncounter()));
        awaitText(careTeam, "Registered Nurse");
        click(careTeam.getWindow().getDecorView(), "Grace Okafor, RN");

        String text = awaitText(careTeam, "Riverside Health");
        assertTrue(text, text.contains("Grace Okafor, RN\nRegistered Nurse\nRiverside Health\nGrace is a registered nurse"));
    }

    @Test
    public void theFragmentForAnEncounterListsThePatientsProviders() throws Exception {
        // The date argument gives a different provider list from the one createEncounterFragment
        // shows for the same encounter.
        ComponentActivity careTeam = open(api.createFragmentForEncounter(signInToEncounter(), "2026-12-13"));
        String text = awaitText(careTeam, "Dermatologist");
        assertTrue(text, text.contains("Care Team\nDr. Amelia Hart\nPrimary Care Provider\nDr. Samuel Ortiz\nDermatologist\n"));
    }
}
