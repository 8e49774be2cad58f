package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorInfoFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInfo;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Enrollment in two-step verification: the user confirms the contact details, then a code is
 * delivered and entered. The results are those of the sign-in workflow.
 */
public class TwoFactorEnrollmentActivity extends TwoFactorAuthenticationActivity {
    private static final String EXTRA_TWO_FACTOR_INFO = "com.brivitra.patientengagement.authentication.TWO_FACTOR_INFO";

    public static Intent makeIntent(Context context, UserContext userContext, TwoFactorInfo twoFactorInfo) {
        return new Intent(context, TwoFactorEnrollmentActivity.class)
                .putExtra(EXTRA_USER_CONTEXT, userContext)
                .putExtra(EXTRA_TWO_FACTOR_INFO, twoFactorInfo);
    }

    @Override
    Fragment createFirstStep(UserContext userContext) {
        return TwoFactorInfoFragment.newInstance(userContext, (TwoFactorInfo) getIntent().getSerializableExtra(EXTRA_TWO_FACTOR_INFO), WorkflowType.Enrollment);
    }
}
