/*
 * Maps the server's code-validation outcome to constants and chooses localized title and message
 * strings for showing errors. SerializedName lets Gson turn the serialized values "0" to "6" into
 * constants, and each constant also stores the same number as an int, which fromValue searches.
 * Titles exist only for MustLogout and AccountDisabled, while messages cover every result and, for
 * MustLogout, depend on the workflow.
 */
package com.brivitra.patientengagement.authentication.enums;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.google.gson.annotations.SerializedName;

/**
 * Enum for indicating the result for validating a code
 */
public enum ValidateCodeResult {
    /**
     * Gson matches incoming values by these serialized names rather than by the constant names;
     * each name equals the int passed to the constructor.
     */
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Success(1),

    @SerializedName("2")
    Failure(2),

    @SerializedName("3")
    AccountDisabled(3),

    @SerializedName("4")
    RecordLocked(4),

    @SerializedName("5")
    CodeExpired(5),

    @SerializedName("6")
    MustLogout(6);

    private int _value;

    private ValidateCodeResult(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Linear search over all constants; a value with no match, such as 7, returns null, so callers
     * must check for it.
     */
    public static ValidateCodeResult fromValue(int value) {
        for (ValidateCodeResult result : ValidateCodeResult.values()) {
            if (result.getValue() == value) return result;
        }

        return null;
    }

    /**
     * Returns an empty string for every result other than MustLogout and AccountDisabled, so those
     * errors show no title.
     */
    public String getTitleForErrorMessage(Context context) {
        switch (this) {
            case MustLogout:
                return context.getString(R.string.wp_two_factor_error_must_logout_title);
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_title);
            default:
                return "";
        }
    }

    public String getErrorMessage(Context context, WorkflowType workflowType) {
        switch (this) {
            case MustLogout:
                // During Enrollment, MustLogout reuses the account-disabled message; in every
                // other workflow it uses the code-specific logout message.
                if (workflowType == WorkflowType.Enrollment) {
                    return context.getString(R.string.wp_two_factor_error_account_disabled_message);
                } else {
                    return context.getString(R.string.wp_two_factor_error_must_logout_message_code);
                }
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_message);
            case Failure:
                return context.getString(R.string.wp_two_factor_error_wrong_code);
            case CodeExpired:
                return context.getString(R.string.wp_two_factor_error_code_expired);
            // Unknown, Success and RecordLocked all reach this branch and get the generic
            // unknown-error message.
            default:
                return context.getString(R.string.wp_two_factor_error_unknown);
        }
    }
}
