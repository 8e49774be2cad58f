/*
 * Holds the server's two-factor reply as five flags that Gson maps from JSON and turns them into
 * localized text for the user. getErrorMessage picks a single message by a fixed priority among
 * the flags. getMustLogoutTitle supplies a matching title only when the reply forces a logout.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.google.gson.annotations.SerializedName;

/**
 * Response model for two factor authentication requests.
 */

public class TwoFactorResult {

    @SerializedName("Success")
    private boolean success;

    @SerializedName("PasswordVerified")
    private boolean passwordVerified;

    @SerializedName("PhoneInvalid")
    private boolean phoneInvalid;

    @SerializedName("EmailInvalid")
    private boolean emailInvalid;

    @SerializedName("MustLogout")
    private boolean mustLogout;

    public boolean isSuccess() {
        return success;
    }

    public boolean isPasswordVerified() {
        return passwordVerified;
    }

    public boolean isPhoneInvalid() {
        return phoneInvalid;
    }

    public boolean isEmailInvalid() {
        return emailInvalid;
    }

    public boolean isMustLogout() {
        return mustLogout;
    }

    /**
     * Returns an empty string, not null, when no logout is required.
     */
    public String getMustLogoutTitle(Context appContext) {
        return isMustLogout() ? appContext.getString(R.string.wp_two_factor_error_must_logout_title) : "";
    }

    /**
     * Checks run in priority order: forced logout, invalid email, invalid phone, then an
     * unverified password. For example, a reply with both EmailInvalid and PhoneInvalid true
     * yields only the invalid-email message.
     */
    public String getErrorMessage(Context appContext, WorkflowType workflowType) {
        if (isMustLogout()) {
            return appContext.getString(R.string.wp_two_factor_error_must_logout_message_password);
        } else if (isEmailInvalid()) {
            return appContext.getString(R.string.wp_two_factor_error_invalid_email);
        } else if (isPhoneInvalid()) {
            return appContext.getString(R.string.wp_two_factor_error_invalid_phone);
        } else if (!isPasswordVerified() && workflowType.isPostLoginWorkflow()) {
            return appContext.getString(R.string.wp_two_factor_error_incorrect_password);
        } else {
            return appContext.getString(R.string.wp_two_factor_error_unknown);
        }
    }
}
