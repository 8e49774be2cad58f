/*
 * Shows the settings passed in the arguments, or fetches them, and picks the workflow from them in
 * showInfo. The main button runs verifyContactInfo, which on success reloads the settings in
 * deliverCode and moves to the delivery step that DeliveryMethodParser builds. info and
 * stepsStarted are instance fields, so they outlive the view while the next steps sit on the back
 * stack.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServices;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.models.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.models.TwoFactorResult;
import com.brivitra.patientengagement.authentication.utilities.DeliveryMethodParser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

/**
 * The two-step verification settings: the status and the contact details codes go to, with the
 * password check that turns it on (with the contact details) or off. For enrollment it is the
 * confirmation of the contact details. Once the server accepts them, the code is delivered and
 * entered in the next steps; back here, the settings are loaded again.
 */
public class TwoFactorInfoFragment extends TwoFactorFragment {
    private static final String ARG_TWO_FACTOR_INFO = "TwoFactorInfo";

    /**
     * Package-visible so that a subclass's showInfo can read the status; null until it is given in
     * the arguments or loaded.
     */
    TwoFactorInfo info;
    /**
     * The workflow this screen acts in, set by showInfo. verifyContactInfo reads it, so showInfo
     * must have run first.
     */
    private WorkflowType workflow;
    /**
     * True once the user has moved on to the code steps; on return the settings are fetched again,
     * since the steps may have changed them.
     */
    private boolean stepsStarted;

    public static TwoFactorInfoFragment newInstance(UserContext userContext, TwoFactorInfo twoFactorInfo, WorkflowType workflow) {
        TwoFactorInfoFragment fragment = new TwoFactorInfoFragment();
        Bundle args = arguments(userContext, workflow);
        args.putSerializable(ARG_TWO_FACTOR_INFO, twoFactorInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyContactInfo();
            }
        });
        // The arguments are read only once, so a view rebuilt after loading keeps the loaded
        // settings.
        if (info == null) {
            info = (TwoFactorInfo) getArguments().getSerializable(ARG_TWO_FACTOR_INFO);
        }
        // On a first visit with settings in hand they are shown at once; a missing value or a
        // return from the steps fetches fresh ones.
        if (info == null || stepsStarted) {
            loadInfo();
        } else {
            showInfo();
        }
    }

    private void loadInfo() {
        showProgress(true);
        TwoFactorWebServices.getInstance().getTwoFactorInfo(getUserContext(), false).setCompleteListener(new OnWebServiceCompleteListener<TwoFactorInfo>() {
            @Override
            public void onComplete(TwoFactorInfo loaded) {
                // Clearing the flag keeps a later rebuild of the view from fetching again.
                info = loaded;
                stepsStarted = false;
                showProgress(false);
                showInfo();
            }
        }).setErrorListener(errorListener()).execute();
    }

    /**
     * Outside enrollment the status picks the workflow, as the component's settings fragment does.
     */
    void showInfo() {
        // For example, if OptIn is passed in but the loaded status is on, the workflow becomes
        // OptOut; Enrollment always stays Enrollment.
        workflow = getWorkflow() == WorkflowType.Enrollment ? WorkflowType.Enrollment : info.isTwoFactorEnabled() ? WorkflowType.OptOut : WorkflowType.OptIn;
        messageView.setText(workflow == WorkflowType.Enrollment ? R.string.wp_two_factor_enrollment_prompt
                : info.isTwoFactorEnabled() ? R.string.wp_two_factor_status_on : R.string.wp_two_factor_status_off);
        // Contact details are read-only while opting out; otherwise they can be edited only when
        // DeliveryMethodParser says addresses may change.
        boolean editable = workflow != WorkflowType.OptOut && DeliveryMethodParser.isAddressChangeEnabled(getUserContext());
        emailView.setText(info.getEmail());
        emailView.setEnabled(editable);
        emailView.setVisibility(View.VISIBLE);
        phoneView.setText(info.getMobilePhone());
        phoneView.setEnabled(editable);
        phoneView.setVisibility(View.VISIBLE);
        // The password is cleared on every show, so a reload never leaves an old password in the
        // field.
        passwordView.setText("");
        passwordView.setVisibility(workflow.isPostLoginWorkflow() ? View.VISIBLE : View.GONE);
        button.setText(workflow == WorkflowType.OptIn ? R.string.wp_two_factor_turn_on
                : workflow == WorkflowType.OptOut ? R.string.wp_two_factor_turn_off : R.string.wp_two_factor_continue);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Opting out sends the password alone; enrollment sends no password.
     */
    private void verifyContactInfo() {
        showProgress(true);
        // When contact details are sent, email and phone are trimmed; the password is sent exactly
        // as typed.
        boolean sendContactInfo = workflow != WorkflowType.OptOut;
        TwoFactorWebServices.getInstance().verifyContactInfo(getUserContext(),
                sendContactInfo ? emailView.getText().toString().trim() : null,
                sendContactInfo ? phoneView.getText().toString().trim() : null,
                workflow.isPostLoginWorkflow() ? passwordView.getText().toString() : null,
                workflow == WorkflowType.Enrollment).setCompleteListener(new OnWebServiceCompleteListener<TwoFactorResult>() {
            @Override
            public void onComplete(TwoFactorResult result) {
                // A failure keeps the user on this screen with the message, and a forced logout
                // goes through the alert.
                if (result.isSuccess()) {
                    deliverCode();
                } else if (result.isMustLogout()) {
                    showLogoutAlert(result.getMustLogoutTitle(requireContext()), result.getErrorMessage(requireContext(), workflow));
                } else {
                    showError(result.getErrorMessage(requireContext(), workflow));
                }
            }
        }).setErrorListener(errorListener()).execute();
    }

    /**
     * The contact details just accepted decide where a code can go, so the settings are reloaded
     * during the workflow first.
     */
    private void deliverCode() {
        TwoFactorWebServices.getInstance().getTwoFactorInfo(getUserContext(), true).setCompleteListener(new OnWebServiceCompleteListener<TwoFactorInfo>() {
            @Override
            public void onComplete(TwoFactorInfo reloaded) {
                // The progress set by verifyContactInfo stays on through this reload and is
                // cleared only here or by the error.
                showProgress(false);
                stepsStarted = true;
                // The pre-verify flag is false, so a code step reached from here never offers to
                // trust the device.
                navigateTo(DeliveryMethodParser.createDeliveryFragment(getUserContext(), DeliveryMethodParser.parseDeliveryMethods(reloaded.getDeliveryMethods()), false, workflow));
            }
        }).setErrorListener(errorListener()).execute();
    }
}
