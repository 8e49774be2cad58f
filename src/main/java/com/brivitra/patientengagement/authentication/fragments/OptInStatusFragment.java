/*
 * Reuses TwoFactorInfoFragment's loading and turn-on flow and only reworks what showInfo leaves on
 * screen. It is created without a TwoFactorInfo, so it fetches the status when it first opens.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The invitation to turn two-step verification on: it loads the status as it opens, asks while
 * it is off (or lets the user leave), and shows the status alone once it is on.
 */
public class OptInStatusFragment extends TwoFactorInfoFragment {

    public static OptInStatusFragment newInstance(UserContext userContext, WorkflowType workflow) {
        OptInStatusFragment fragment = new OptInStatusFragment();
        fragment.setArguments(arguments(userContext, workflow));
        return fragment;
    }

    @Override
    void showInfo() {
        // The parent sets the workflow, message, fields and main button first, and this method
        // then hides or relabels what it does not want, so the order matters.
        super.showInfo();
        if (info.isTwoFactorEnabled()) {
            // With verification on, only the status message set by the parent stays.
            emailView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        } else {
            messageView.setText(R.string.wp_two_factor_opt_in_prompt);
            secondButton.setText(R.string.wp_two_factor_not_now);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requireActivity().onBackPressed();
                }
            });
        }
    }
}
