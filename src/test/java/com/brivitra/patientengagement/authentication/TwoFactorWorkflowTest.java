/*
 * Drives the two-step verification screens end to end under Robolectric, against the server data
 * that LibraryTestRule.standIn() serves. Tests change that data (Users, Organization) to set up a
 * case and put it back in finally blocks, because every test reads the same maps. The helpers sign
 * in through the real LoginActivity, build the next screen from the intent it started, and poll
 * with LibraryTestRule.await until loading stops and the expected text shows. They then hand the
 * screen's result back to the sign-in screen. The codes the tests type come from
 * TwoFactor.lastSentCode().
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ITwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.login.LoginActivity;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import standin.TwoFactor;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorWorkflowTest {
    /**
     * Supplies the library setup, the await helper, direct sign-in, and the server data the tests
     * read and change.
     */
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    /**
     * Set by each signIn call, so returnToSignIn always answers the most recent sign-in screen.
     */
    private LoginActivity login;

    /**
     * Signs in on the sign-in screen and gives the two-step verification screen it opened, or
     * null when it opened none.
     */
    private Activity signIn(String username) throws Exception {
        // A fresh sign-in screen for every call, filled with the given username and the fixed
        // password.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(epic.mychart.android.library.R.id.wp_login_username)).setText(username);
        ((EditText) login.findViewById(epic.mychart.android.library.R.id.wp_login_password)).setText("password");
        // The click starts the sign-in request, and the result arrives later, hence the wait
        // below.
        login.findViewById(epic.mychart.android.library.R.id.wp_login_button).performClick();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sign-in ends in one of two ways: the screen finishes (no verification needed) or
                // it starts another activity.
                return login.isFinishing() || Shadows.shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the intent off the queue; it is read even when the screen
        // finished and is then unused.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        // The started intent is built into a TwoFactorAuthenticationActivity, whatever class it
        // names.
        return login.isFinishing() ? null : Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, next).setup().get();
    }

    /**
     * Hands the finished two-step verification's result to the sign-in screen.
     */
    private void returnToSignIn(Activity twoFactor) {
        // The verification screen's own intent stands in as the request, with its result code and
        // no data. A RESULT_LOGOUT code, for one, leaves no current user afterwards.
        Shadows.shadowOf(login).receiveResult(twoFactor.getIntent(), Shadows.shadowOf(twoFactor).getResultCode(), null);
    }

    /**
     * Waits until nothing loads and the view shows the text.
     */
    private static void awaitText(final Activity activity, final int viewId, final int text) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(viewId);
                // A visible progress view means a request is still out, so a matching text left
                // from an earlier step does not end the wait early. The view may be missing or
                // hidden on some steps, and that keeps the wait going.
                return !activity.findViewById(R.id.wp_two_factor_progress).isShown() && view != null && view.isShown()
                        && ((TextView) view).getText().toString().equals(activity.getString(text));
            }
        });
    }

    /**
     * Finishing is the sign that a screen has reported its result.
     */
    private static void awaitFinishing(final Activity activity) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Clicks, then waits for the message view to show the next step's text.
     */
    private static void click(Activity activity, int viewId, int expectedMessage) throws Exception {
        activity.findViewById(viewId).performClick();
        awaitText(activity, R.id.wp_two_factor_message, expectedMessage);
    }

    /**
     * Submits the code, then waits for the error view rather than the message view.
     */
    private static void enterCode(Activity activity, String code, int expectedError) throws Exception {
        ((EditText) activity.findViewById(R.id.wp_two_factor_code)).setText(code);
        activity.findViewById(R.id.wp_two_factor_button).performClick();
        awaitText(activity, R.id.wp_two_factor_error, expectedError);
    }

    /**
     * Searches the whole window for views whose text matches the title. Exactly one match, and it
     * must be a Button, or the test fails with the title as its message.
     */
    private static void clickButton(Activity activity, String title, int expectedMessage) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title, found.size() == 1 && found.get(0) instanceof Button);
        found.get(0).performClick();
        awaitText(activity, R.id.wp_two_factor_message, expectedMessage);
    }

    private static void setText(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /**
     * The authentication component as registered with ComponentAPIProvider.
     */
    private static IAuthenticationComponentAPI authentication() {
        return ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
    }

    private static ITwoFactorInformation loadInfo(UserContext userContext) throws Exception {
        // A one-element array lets the anonymous listener hand its result out. The wait ends once
        // the result is set; no error listener is given.
        final ITwoFactorInformation[] info = new ITwoFactorInformation[1];
        authentication().getTwoFactorInformation(userContext, new OnWebServiceCompleteListener<ITwoFactorInformation>() {
            @Override
            public void onComplete(ITwoFactorInformation result) {
                info[0] = result;
            }
        }, null);
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        });
        return info[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(String username) throws Exception {
        // Scans the Users list for the matching Username and throws an AssertionError carrying the
        // name when there is none. The maps are the live server data, so changes to them reach the
        // server.
        for (Object user : (List<Object>) LibraryTestRule.standIn().data().get("Users")) {
            if (username.equals(((Map<String, Object>) user).get("Username"))) {
                return (Map<String, Object>) user;
            }
        }
        throw new AssertionError(username);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> twoFactorData(String username) throws Exception {
        // The user's TwoFactor map, or null when that user has none.
        return (Map<String, Object>) user(username).get("TwoFactor");
    }

    @Test
    public void theSentCodeSignsInAndATrustedDeviceNeedsNoCodeNextTime() throws Exception {
        try {
            // The secure user has two-step verification with email delivery, so the screen opens
            // and sends a code.
            Activity twoFactor = signIn("secure");
            awaitText(twoFactor, R.id.wp_two_factor_message, R.string.wp_two_factor_code_sent_email);
            // While a code is pending, nobody counts as logged in.
            assertFalse(AuthenticationUtil.isLoggedIn());

            // Trust is ticked before the code is sent, so this device is remembered.
            twoFactor.findViewById(R.id.wp_two_factor_trust).performClick();
            ((EditText) twoFactor.findViewById(R.id.wp_two_factor_code)).setText(TwoFactor.lastSentCode());
            twoFactor.findViewById(R.id.wp_two_factor_button).performClick();
            awaitFinishing(twoFactor);
            // Only after the result is handed back is the user logged in and the sign-in screen
            // finished.
            returnToSignIn(twoFactor);
            assertTrue(AuthenticationUtil.isLoggedIn());
            assertTrue(login.isFinishing());

            AuthenticationUtil.signOut();
            // After signing out, the trusted device signs in with no verification screen at all.
            assertNull(signIn("secure"));
            assertTrue(AuthenticationUtil.isLoggedIn());
        } finally {
            // Clears the trusted devices so the other tests still see the verification screen.
            twoFactorData("secure").remove("TrustedDevices");
        }
    }

    @Test
    public void wrongAndExpiredCodesShowTheirTextsAndTooManyWrongCodesSignOut() throws Exception {
        Activity twoFactor = signIn("secure");
        awaitText(twoFactor, R.id.wp_two_factor_message, R.string.wp_two_factor_code_sent_email);
        // Appending a digit to the last sent code makes it wrong.
        enterCode(twoFactor, TwoFactor.lastSentCode() + "1", R.string.wp_two_factor_error_wrong_code);

        @SuppressWarnings("unchecked")
        Map<String, Object> organization = (Map<String, Object>) LibraryTestRule.standIn().data().get("Organization");
        // A lifetime of 0 makes the code sent by the resend below expire at once. The value goes
        // back to 10 right after the resend, so only that one code is affected.
        organization.put("TwoFactorCodeMinutes", 0L);
        try {
            click(twoFactor, R.id.wp_two_factor_second_button, R.string.wp_two_factor_code_sent_email);
        } finally {
            organization.put("TwoFactorCodeMinutes", 10L);
        }
        enterCode(twoFactor, TwoFactor.lastSentCode(), R.string.wp_two_factor_error_code_expired);

        // After the attempts above, three more wrong codes still show the plain error; the next
        // one brings the must-logout dialog instead.
        for (int i = 0; i < 3; i++) {
            enterCode(twoFactor, "1", R.string.wp_two_factor_error_wrong_code);
        }
        ((EditText) twoFactor.findViewById(R.id.wp_two_factor_code)).setText("1");
        twoFactor.findViewById(R.id.wp_two_factor_button).performClick();
        // This time the answer is a dialog, not text in the error view, so the test waits for a
        // showing dialog.
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(twoFactor.getString(R.string.wp_two_factor_error_must_logout_message_code), Shadows.shadowOf(alert).getMessage().toString());
        // Confirming the dialog finishes the screen with RESULT_LOGOUT, and handing that back
        // leaves no current user.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitFinishing(twoFactor);
        assertEquals(TwoFactorAuthenticationActivity.RESULT_LOGOUT, Shadows.shadowOf(twoFactor).getResultCode());
        returnToSignIn(twoFactor);
        assertNull(SessionState.getCurrentUser());
    }

    @Test
    public void severalMethodsShowTheChoiceAndNoneTheFallback() throws Exception {
        try {
            // With two delivery methods the screen asks for a choice before sending anything.
            twoFactorData("secure").put("DeliveryMethods", new ArrayList<Object>(Arrays.asList("Email", "SMS")));
            Activity choice = signIn("secure");
            awaitText(choice, R.id.wp_two_factor_message, R.string.wp_two_factor_delivery_prompt);
            // Choosing SMS sends the code by text message.
            clickButton(choice, choice.getString(R.string.wp_two_factor_method_sms), R.string.wp_two_factor_code_sent_sms);

            // With no delivery method the screen shows the fallback text. Its button finishes the
            // screen at once, with no wait, and the result leaves nobody signed in.
            twoFactorData("secure").put("DeliveryMethods", new ArrayList<Object>());
            Activity fallback = signIn("secure");
            awaitText(fallback, R.id.wp_two_factor_message, R.string.wp_two_factor_fallback);
            fallback.findViewById(R.id.wp_two_factor_button).performClick();
            assertTrue(fallback.isFinishing());
            returnToSignIn(fallback);
            assertNull(SessionState.getCurrentUser());
        } finally {
            // Puts back the single email method that the other tests expect.
            twoFactorData("secure").put("DeliveryMethods", new ArrayList<Object>(Arrays.asList("Email")));
        }
    }

    @Test
    public void theSettingsTurnTwoStepVerificationOnThenOffWithPasswordAndCode() throws Exception {
        // The patient signs in directly, and the settings fragment is hosted in a
        // ComponentActivity.
        LibraryTestRule.signIn("patient", "password");
        UserContext userContext = SessionState.getPatientContext();
        Activity settings = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(RuntimeEnvironment.getApplication(),
                authentication().getTwoFactorSettingsFragment(userContext, loadInfo(userContext)))).setup().get();
        awaitText(settings, R.id.wp_two_factor_message, R.string.wp_two_factor_status_off);

        // A wrong password shows its error without sending a code.
        setText(settings, R.id.wp_two_factor_password, "wrong");
        settings.findViewById(R.id.wp_two_factor_button).performClick();
        awaitText(settings, R.id.wp_two_factor_error, R.string.wp_two_factor_error_incorrect_password);

        // The right password sends a code, and that code turns verification on; loadInfo then
        // reads the new state back from the server.
        setText(settings, R.id.wp_two_factor_password, "password");
        click(settings, R.id.wp_two_factor_button, R.string.wp_two_factor_code_sent_email);
        setText(settings, R.id.wp_two_factor_code, TwoFactor.lastSentCode());
        click(settings, R.id.wp_two_factor_button, R.string.wp_two_factor_status_on);
        assertTrue(loadInfo(userContext).isTwoFactorEnabled());

        // Turning it off takes the same steps: password, then the sent code.
        setText(settings, R.id.wp_two_factor_password, "password");
        click(settings, R.id.wp_two_factor_button, R.string.wp_two_factor_code_sent_email);
        setText(settings, R.id.wp_two_factor_code, TwoFactor.lastSentCode());
        click(settings, R.id.wp_two_factor_button, R.string.wp_two_factor_status_off);
        assertFalse(loadInfo(userContext).isTwoFactorEnabled());
    }

    @Test
    public void enrollmentConfirmsTheContactDetailsAndTurnsTwoStepVerificationOn() throws Exception {
        try {
            LibraryTestRule.signIn("patient", "password");
            UserContext userContext = SessionState.getPatientContext();
            Activity enrollment = Robolectric.buildActivity(TwoFactorEnrollmentActivity.class,
                    authentication().getTwoFactorEnrollmentIntent(RuntimeEnvironment.getApplication(), userContext, loadInfo(userContext))).setup().get();
            awaitText(enrollment, R.id.wp_two_factor_message, R.string.wp_two_factor_enrollment_prompt);

            // A phone number this short is refused with the invalid-phone error.
            setText(enrollment, R.id.wp_two_factor_phone, "555-01");
            enrollment.findViewById(R.id.wp_two_factor_button).performClick();
            awaitText(enrollment, R.id.wp_two_factor_error, R.string.wp_two_factor_error_invalid_phone);

            setText(enrollment, R.id.wp_two_factor_phone, "608-555-0100");
            // A valid number moves on to the delivery choice, where SMS is picked.
            click(enrollment, R.id.wp_two_factor_button, R.string.wp_two_factor_delivery_prompt);
            clickButton(enrollment, enrollment.getString(R.string.wp_two_factor_method_sms), R.string.wp_two_factor_code_sent_sms);
            setText(enrollment, R.id.wp_two_factor_code, TwoFactor.lastSentCode());
            enrollment.findViewById(R.id.wp_two_factor_button).performClick();
            awaitFinishing(enrollment);
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(enrollment).getResultCode());
            assertTrue(loadInfo(userContext).isTwoFactorEnabled());
            // The number entered is saved in the patient's TwoFactor data.
            assertEquals("608-555-0100", twoFactorData("patient").get("Phone"));
        } finally {
            // Removes the patient's whole TwoFactor entry, so the later tests don't see this
            // enrollment.
            user("patient").remove("TwoFactor");
        }
    }

    @Test
    public void optInIsSupportedAndOfferedWhenTheOrganizationHasTheFeature() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // Before any change, the signed-in session reports opt-in as supported and the fragment
        // shows its prompt.
        assertTrue(authentication().isTwoFactorOptInSupported(SessionState.getPatientContext()));
        Activity optIn = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(RuntimeEnvironment.getApplication(),
                authentication().getTwoFactorOptInFragment(SessionState.getPatientContext()))).setup().get();
        awaitText(optIn, R.id.wp_two_factor_message, R.string.wp_two_factor_opt_in_prompt);

        @SuppressWarnings("unchecked")
        List<Object> features = (List<Object>) ((Map<String, Object>) LibraryTestRule.standIn().data().get("Organization")).get("SupportedFeatures");
        int index = features.indexOf(23L);
        // index is an int, so this removes by position rather than by value.
        features.remove(index);
        try {
            // Signing in again makes a new session while the entry is missing. The entry is put
            // back before the check below, yet the answer is still false, so support is fixed when
            // the session starts.
            LibraryTestRule.signIn("patient", "password");
        } finally {
            // Put back at the same position so the list keeps its order for the other tests.
            features.add(index, 23L);
        }
        assertFalse(authentication().isTwoFactorOptInSupported(SessionState.getPatientContext()));
    }
}
