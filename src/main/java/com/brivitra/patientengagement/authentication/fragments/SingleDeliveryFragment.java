/*
 * Drives the code step of a workflow: sendCode asks the server to deliver a code to the chosen
 * method, and validateCode sends what the user typed, with onCodeValidated turning the answer into
 * the next move. The method, the pre-verify flag and the workflow all come from the arguments set
 * by newInstance, so the step rebuilds itself after recreation. Progress is shown while either
 * call runs and is cleared by its completion or by the shared error handling.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorWebServices;
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.ValidateCodeResult;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorModels;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

/**
 * Sends the code by one delivery method as it opens, then takes the code, with a new code on
 * request when the workflow's activity allows it. The sign-in workflows use the sign-in calls,
 * the others the calls of a signed-in user. An accepted code finishes the activity with
 * RESULT_OK, or, when opting in or out, changes the status and goes back to where the workflow
 * started.
 */
public class SingleDeliveryFragment extends TwoFactorFragment {
    /**
     * Key of the chosen DeliveryMethod in the arguments, stored as a Serializable like any enum.
     */
    private static final String ARG_DELIVERY_METHOD = "DeliveryMethod";

    public static SingleDeliveryFragment newInstance(UserContext userContext, DeliveryMethod method, boolean isPreVerifyWorkflow, WorkflowType workflow) {
        SingleDeliveryFragment fragment = new SingleDeliveryFragment();
        Bundle args = arguments(userContext, workflow);
        args.putSerializable(ARG_DELIVERY_METHOD, method);
        args.putBoolean(ARG_PRE_VERIFY, isPreVerifyWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both sendCode and validateCode branch on this, so the two calls of a step always belong to
     * the same family.
     */
    private boolean isSignIn() {
        return getWorkflow() == WorkflowType.Login || getWorkflow() == WorkflowType.LoginWithoutDeliverySelection;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The sent message is shown at once, before the send call has answered; a failed send only
        // adds the error text below it.
        messageView.setText(((DeliveryMethod) getArguments().getSerializable(ARG_DELIVERY_METHOD)).getSentMessage());
        codeView.setVisibility(View.VISIBLE);
        // Trusting the device spares it the code at later sign-ins, so it is offered before the
        // sign-in is verified.
        trustView.setVisibility(getArguments().getBoolean(ARG_PRE_VERIFY) ? View.VISIBLE : View.GONE);
        button.setText(R.string.wp_two_factor_verify);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateCode();
            }
        });
        // A missing extra counts as allowed, so resend is hidden only when the activity sets the
        // extra to false.
        if (requireActivity().getIntent().getBooleanExtra(TwoFactorAuthenticationActivity.EXTRA_ALLOW_RESEND, true)) {
            secondButton.setText(R.string.wp_two_factor_resend);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes resend as true to the send call; the first send passes false.
                    sendCode(true);
                }
            });
        }
        // Only the first creation sends a code. A view rebuilt from saved state, as after
        // rotation, keeps the code already sent instead of sending another.
        if (savedInstanceState == null) {
            sendCode(false);
        }
    }

    private void sendCode(boolean resend) {
        showProgress(true);
        UserContext userContext = getUserContext();
        IPEUser user = userContext.getUser();
        String destination = ((DeliveryMethod) getArguments().getSerializable(ARG_DELIVERY_METHOD)).getValue();
        // The sign-in call also carries the device ID, which the signed-in call does not take;
        // both get the method's server value as the destination.
        IWebService<SendCodeResponse> webService = isSignIn()
                ? TwoFactorWebServices.getInstance().sendCode(userContext, destination, user.getAppId(), user.getDeviceId(), resend)
                : TwoFactorWebServices.getInstance().sendCodeForLegacy(userContext, destination, user.getAppId(), resend);
        webService.setCompleteListener(new OnWebServiceCompleteListener<SendCodeResponse>() {
            @Override
            public void onComplete(SendCodeResponse response) {
                // Success only clears progress, because SendCodeResponse carries nothing to read.
                showProgress(false);
            }
        }).setErrorListener(errorListener()).execute();
    }

    private void validateCode() {
        showProgress(true);
        UserContext userContext = getUserContext();
        // Trimmed so stray spaces around the typed code are not sent.
        String code = codeView.getText().toString().trim();
        DeviceInfo deviceInfo = new DeviceInfo(userContext);
        // The trust checkbox's state goes to either call. The reauthentication call is also told
        // whether the workflow is post-login.
        IWebService<ValidateCodeResponse> webService = isSignIn()
                ? TwoFactorWebServices.getInstance().validateCode(userContext, code, trustView.isChecked(), deviceInfo)
                : TwoFactorWebServices.getInstance().validateCodeForReauthentication(userContext, code, trustView.isChecked(), deviceInfo, getWorkflow().isPostLoginWorkflow());
        webService.setCompleteListener(new OnWebServiceCompleteListener<ValidateCodeResponse>() {
            @Override
            public void onComplete(ValidateCodeResponse response) {
                onCodeValidated(response.getResult());
            }
        }).setErrorListener(errorListener()).execute();
    }

    /**
     * Progress stays shown through the opt-in update and is cleared by each branch, either
     * directly or inside showLogoutAlert and showError.
     */
    private void onCodeValidated(ValidateCodeResult result) {
        WorkflowType workflow = getWorkflow();
        // The status update runs only after the code is accepted, and the pop waits for its
        // answer, so a failed update leaves the user on this step with the generic error.
        if (result == ValidateCodeResult.Success && workflow.isPostLoginWorkflow()) {
            TwoFactorWebServices.getInstance().updateOptInStatus(getUserContext()).setCompleteListener(new OnWebServiceCompleteListener<TwoFactorModels>() {
                @Override
                public void onComplete(TwoFactorModels response) {
                    showProgress(false);
                    getParentFragmentManager().popBackStack(STEPS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }).setErrorListener(errorListener()).execute();
        } else if (result == ValidateCodeResult.Success) {
            showProgress(false);
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        } else if (result == ValidateCodeResult.AccountDisabled || result == ValidateCodeResult.MustLogout) {
            showLogoutAlert(result.getTitleForErrorMessage(requireContext()), result.getErrorMessage(requireContext(), workflow));
        } else {
            // A null result, meaning an answer the enum could not read, gets the Unknown message
            // instead of failing.
            showError((result == null ? ValidateCodeResult.Unknown : result).getErrorMessage(requireContext(), workflow));
        }
    }
}
