/*
 * Checks the texts that two-step verification shows for each result. ValidateCodeResult gives a
 * title and a message for each outcome and workflow. TwoFactorResult, read from JSON with Gson,
 * picks one message from several flags. The expected values come from the app's string resources
 * through a Robolectric application context.
 */
package com.brivitra.patientengagement.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import com.brivitra.patientengagement.authentication.enums.ValidateCodeResult;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.models.TwoFactorResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorErrorTextTest {

    /**
     * The application comes from Robolectric, so getString resolves the real resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void validateCodeResultGivesTitleAndMessagePerOutcomeAndWorkflow() {
        assertEquals(context.getString(R.string.wp_two_factor_error_must_logout_title),
                ValidateCodeResult.MustLogout.getTitleForErrorMessage(context));
        // Failure has no title: it gives an empty string, not null.
        assertEquals("", ValidateCodeResult.Failure.getTitleForErrorMessage(context));
        // MustLogout's message depends on the workflow: the code message at login, and the
        // account-disabled message during enrollment.
        assertEquals(context.getString(R.string.wp_two_factor_error_must_logout_message_code),
                ValidateCodeResult.MustLogout.getErrorMessage(context, WorkflowType.Login));
        assertEquals(context.getString(R.string.wp_two_factor_error_account_disabled_message),
                ValidateCodeResult.MustLogout.getErrorMessage(context, WorkflowType.Enrollment));
        // Failure's message is compared to literal text rather than to a resource.
        assertEquals("The code you entered is incorrect. Try again.",
                ValidateCodeResult.Failure.getErrorMessage(context, WorkflowType.Login));
        // RecordLocked at login gets the general unknown-error text.
        assertEquals(context.getString(R.string.wp_two_factor_error_unknown),
                ValidateCodeResult.RecordLocked.getErrorMessage(context, WorkflowType.Login));
        // fromValue maps a number to its constant and returns null for a number it does not know.
        assertEquals(ValidateCodeResult.CodeExpired, ValidateCodeResult.fromValue(5));
        assertNull(ValidateCodeResult.fromValue(9));
    }

    @Test
    public void twoFactorResultRanksItsFlagsAndAsksForThePasswordOnlyAfterLogin() {
        Gson gson = new Gson();
        // With both MustLogout and EmailInvalid set, the must-logout title wins, and at login the
        // message is the password variant of must-logout.
        TwoFactorResult logoutAndEmail = gson.fromJson("{\"MustLogout\":true,\"EmailInvalid\":true}", TwoFactorResult.class);
        assertEquals(context.getString(R.string.wp_two_factor_error_must_logout_title), logoutAndEmail.getMustLogoutTitle(context));
        assertEquals(context.getString(R.string.wp_two_factor_error_must_logout_message_password),
                logoutAndEmail.getErrorMessage(context, WorkflowType.Login));
        // With only PasswordVerified false there is no title. Opting out asks for the password
        // again, while enrollment gets the unknown error.
        TwoFactorResult badPassword = gson.fromJson("{\"PasswordVerified\":false}", TwoFactorResult.class);
        assertEquals("", badPassword.getMustLogoutTitle(context));
        assertEquals(context.getString(R.string.wp_two_factor_error_incorrect_password),
                badPassword.getErrorMessage(context, WorkflowType.OptOut));
        assertEquals(context.getString(R.string.wp_two_factor_error_unknown),
                badPassword.getErrorMessage(context, WorkflowType.Enrollment));
    }
}
