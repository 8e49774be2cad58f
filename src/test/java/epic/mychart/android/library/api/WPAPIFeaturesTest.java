package epic.mychart.android.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders;
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary;
import epic.mychart.android.library.api.insurance.WPAPIInsurance;
import epic.mychart.android.library.api.letters.WPAPILetters;
import epic.mychart.android.library.api.medications.WPAPIMedications;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.springboard.HealthRemindersActivity;
import epic.mychart.android.library.springboard.HealthSummaryActivity;
import epic.mychart.android.library.springboard.InsuranceActivity;
import epic.mychart.android.library.springboard.LettersActivity;
import epic.mychart.android.library.springboard.MedicationsActivity;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import standin.ShadowPostingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class WPAPIFeaturesTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    /**
     * One of the five features: its access check, its intent, and what the server and the patient
     * need for it.
     */
    private abstract static class Feature {
        /**
         * Entry name in the organization's Features list; it does not always match the security
         * point text, e.g. HEALTH_SUMMARY against HEALTHSUMMARY.
         */
        final String serverFeature;
        final String securityPoint;
        /**
         * Activity class built with the feature's intent once access is allowed.
         */
        final Class<? extends Activity> activity;
        /**
         * Value expected right after mode= in the loaded page.
         */
        final String mode;

        Feature(String serverFeature, String securityPoint, Class<? extends Activity> activity, String mode) {
            this.serverFeature = serverFeature;
            this.securityPoint = securityPoint;
            this.activity = activity;
            this.mode = mode;
        }

        /**
         * Both abstract methods answer for whatever session is current when they are called, so
         * the test controls sign-in around each call.
         */
        abstract WPAccessResult access();

        abstract Intent intent();
    }

    /**
     * Each anonymous subclass forwards access and intent to the static methods of its feature's
     * API class.
     */
    private final Feature[] features = {
            new Feature("LETTERS", "LETTERS", LettersActivity.class, "letters") {
                WPAccessResult access() { return WPAPILetters.accessResultForLetters(); }
                Intent intent() { return WPAPILetters.makeLettersIntent(RuntimeEnvironment.getApplication()); }
            },
            new Feature("HEALTH_SUMMARY", "HEALTHSUMMARY", HealthSummaryActivity.class, "healthsummary") {
                WPAccessResult access() { return WPAPIHealthSummary.accessResultForHealthSummary(); }
                Intent intent() { return WPAPIHealthSummary.makeHealthSummaryIntent(RuntimeEnvironment.getApplication()); }
            },
            new Feature("INSURANCE", "INSURANCE", InsuranceActivity.class, "insurance") {
                WPAccessResult access() { return WPAPIInsurance.accessResultForInsurance(); }
                Intent intent() { return WPAPIInsurance.makeInsuranceIntent(RuntimeEnvironment.getApplication()); }
            },
            new Feature("HEALTH_REMINDERS", "HEALTHREMINDERS", HealthRemindersActivity.class, "healthreminders") {
                WPAccessResult access() { return WPAPIHealthReminders.accessResultForHealthReminders(); }
                Intent intent() { return WPAPIHealthReminders.makeHealthRemindersIntent(RuntimeEnvironment.getApplication()); }
            },
            new Feature("MEDICATIONS", "MEDICATIONS", MedicationsActivity.class, "medications") {
                WPAccessResult access() { return WPAPIMedications.accessResultForMedications(); }
                Intent intent() { return WPAPIMedications.makeMedicationsIntent(RuntimeEnvironment.getApplication()); }
            },
    };

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        return (List<Object>) map.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Signs the sample user in while the server lacks a feature or the patient a security point.
     */
    private WPAccessResult accessWithout(List<Object> values, String value, Feature feature) throws Exception {
        // Removal happens before sign-in, so the session is loaded without the value; the finally
        // block appends it back and signs out even if the check throws, keeping the lists whole
        // and the next check signed out.
        values.remove(value);
        try {
            LibraryTestRule.signIn("patient", "password");
            return feature.access();
        } finally {
            values.add(value);
            AuthenticationUtil.signOut();
        }
    }

    @Test
    public void eachFeatureChecksSessionServerAndSecurityInOrderThenOpensItsPage() throws Exception {
        Map<String, Object> data = LibraryTestRule.standIn().data();
        // This Features list is the one these features check, not the SupportedFeatures list the
        // to-do test edits.
        List<Object> serverFeatures = list(map(data.get("Organization")), "Features");
        List<Object> securityPoints = list(map(list(data, "Patients").get(0)), "SecurityPoints");
        for (Feature feature : features) {
            // Signed out, the check answers NOT_AUTHENTICATED and no intent is made.
            assertEquals(WPAccessResult.NOT_AUTHENTICATED, feature.access());
            assertNull(feature.intent());
            // Each case removes exactly one value, so the result names that single missing
            // requirement.
            assertEquals(WPAccessResult.MISSING_SERVER_UPDATE, accessWithout(serverFeatures, feature.serverFeature, feature));
            assertEquals(WPAccessResult.MISSING_SECURITY, accessWithout(securityPoints, feature.securityPoint, feature));

            // A fresh sign-in with both lists whole is needed, as accessWithout signed out.
            LibraryTestRule.signIn("patient", "password");
            assertEquals(WPAccessResult.ACCESS_ALLOWED, feature.access());
            // Builds and sets up the feature's activity from its intent and waits for the page it
            // loads, whose text must carry the feature's mode.
            String page = LibraryTestRule.awaitPage(Robolectric.buildActivity(feature.activity, feature.intent()).setup().get());
            assertTrue(page, page.contains("mode=" + feature.mode));
            // Signing out leaves the next feature's first check with no session, as its
            // NOT_AUTHENTICATED assertion requires.
            AuthenticationUtil.signOut();
        }
    }

    @Test
    public void healthRemindersAreDeprecatedButStillOpenWhenTheServerHasToDo() throws Exception {
        List<Object> serverFeatures = list(map(LibraryTestRule.standIn().data().get("Organization")), "Features");
        serverFeatures.add("TODO");
        try {
            LibraryTestRule.signIn("patient", "password");
        } finally {
            serverFeatures.remove("TODO");
        }
        assertEquals(WPAccessResult.FEATURE_DEPRECATED, WPAPIHealthReminders.accessResultForHealthReminders());
        // A deprecated result still produces an intent, and it targets HealthRemindersActivity.
        assertEquals(HealthRemindersActivity.class.getName(), WPAPIHealthReminders.makeHealthRemindersIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }
}
