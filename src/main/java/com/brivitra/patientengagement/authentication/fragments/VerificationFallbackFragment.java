/*
 * Fills the shared layout with the fallback message and a single OK button, which runs the
 * activity's back handling.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Shown when no delivery method can take a code: the user is told to contact the clinic, and OK
 * goes back (leaving a sign-in).
 */
public class VerificationFallbackFragment extends TwoFactorFragment {

    /**
     * Takes the same user context and workflow arguments as every other step.
     */
    public static VerificationFallbackFragment newInstance(UserContext userContext, WorkflowType workflow) {
        VerificationFallbackFragment fragment = new VerificationFallbackFragment();
        fragment.setArguments(arguments(userContext, workflow));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        messageView.setText(R.string.wp_two_factor_fallback);
        // OK goes through the activity's back handling, the same path as pressing back, instead of
        // finishing the activity itself.
        button.setText(R.string.wp_generic_ok);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().onBackPressed();
            }
        });
    }
}
