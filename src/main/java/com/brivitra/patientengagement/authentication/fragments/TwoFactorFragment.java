/*
 * Gives every two-step screen one layout and one set of helpers. Subclasses build their arguments
 * with arguments(), read them back through getUserContext and getWorkflow, and in onViewCreated
 * show and wire the views that onCreateView looked up. Each call to the server starts with
 * showProgress and ends in showError, showLogoutAlert or navigateTo. navigateTo names each step
 * STEPS so that a finished workflow can pop them together.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The common part of the two-step verification screens: their arguments, the views of their
 * shared layout (each screen shows the ones it uses), progress and errors, the way to the next
 * step, and the alert after which a workflow the server ended signs out.
 */
abstract class TwoFactorFragment extends Fragment {
    /**
     * Argument keys shared by all steps, so a step can pass its user context, workflow and
     * pre-verify flag on to the next.
     */
    static final String ARG_USER_CONTEXT = "UserContext";
    static final String ARG_WORKFLOW = "Workflow";
    static final String ARG_PRE_VERIFY = "PreVerify";

    /**
     * The back stack name of a workflow's steps; a workflow that returns to where it started pops
     * them all.
     */
    static final String STEPS = "TwoFactorSteps";

    /**
     * Views of the shared layout, found in onCreateView and so set before any subclass's
     * onViewCreated runs; each step starts from a freshly inflated layout.
     */
    TextView messageView;
    EditText emailView;
    EditText phoneView;
    EditText passwordView;
    EditText codeView;
    CheckBox trustView;
    TextView errorView;
    View progressView;
    Button button;
    Button secondButton;

    /**
     * The user context goes in as a Parcelable and the workflow as a Serializable enum.
     * getUserContext and getWorkflow read the same keys back and need these arguments set before
     * they are used.
     */
    static Bundle arguments(UserContext userContext, WorkflowType workflow) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_CONTEXT, userContext);
        args.putSerializable(ARG_WORKFLOW, workflow);
        return args;
    }

    UserContext getUserContext() {
        return getArguments().getParcelable(ARG_USER_CONTEXT);
    }

    WorkflowType getWorkflow() {
        return (WorkflowType) getArguments().getSerializable(ARG_WORKFLOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_fragment, container, false);
        messageView = view.findViewById(R.id.wp_two_factor_message);
        emailView = view.findViewById(R.id.wp_two_factor_email);
        phoneView = view.findViewById(R.id.wp_two_factor_phone);
        passwordView = view.findViewById(R.id.wp_two_factor_password);
        codeView = view.findViewById(R.id.wp_two_factor_code);
        trustView = view.findViewById(R.id.wp_two_factor_trust);
        errorView = view.findViewById(R.id.wp_two_factor_error);
        progressView = view.findViewById(R.id.wp_two_factor_progress);
        button = view.findViewById(R.id.wp_two_factor_button);
        secondButton = view.findViewById(R.id.wp_two_factor_second_button);
        // Email and phone get the same CharacterSetInputFilter, which replaces any filters the
        // layout declared.
        emailView.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext())});
        phoneView.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext())});
        return view;
    }

    /**
     * Only the main button is disabled during a call, so a second tap on it cannot start the same
     * call twice. Starting a call also clears the last error.
     */
    void showProgress(boolean inProgress) {
        progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        button.setEnabled(!inProgress);
        if (inProgress) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends any progress, shows the message and announces it through AccessibilityUtil, so the
     * error is also spoken to screen-reader users.
     */
    void showError(String message) {
        showProgress(false);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        AccessibilityUtil.announce(getContext(), message);
    }

    /**
     * A call that fails shows the generic two-step error.
     */
    OnWebServiceErrorListener errorListener() {
        // The exception's details are not shown; every failure reads the same.
        return new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException e) {
                showError(getString(R.string.wp_two_factor_error_unknown));
            }
        };
    }

    void navigateTo(Fragment step) {
        // Replaces this fragment in its own container and records the step under STEPS. Back
        // undoes one step, while an inclusive pop of STEPS removes every step added this way.
        getParentFragmentManager().beginTransaction().replace(getId(), step).addToBackStack(STEPS).commit();
    }

    /**
     * The server ended the sign-in: after the alert, the workflow's activity finishes with
     * RESULT_LOGOUT.
     */
    void showLogoutAlert(String title, String message) {
        showProgress(false);
        AlertUtil.AlertDialogFragment alert = AlertUtil.createAlertDialog(getUserContext(), title, message);
        alert.setOkButton(requireContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = requireActivity();
                activity.setResult(TwoFactorAuthenticationActivity.RESULT_LOGOUT);
                activity.finish();
            }
        });
        // The dialog is not cancelable, so it can only be left by OK, which always finishes the
        // activity with RESULT_LOGOUT.
        alert.setCancelable(false);
        alert.show(getParentFragmentManager(), null);
    }
}
