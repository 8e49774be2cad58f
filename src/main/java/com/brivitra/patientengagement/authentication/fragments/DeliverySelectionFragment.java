/*
 * Builds one button per delivery method in the main button's parent. A tap opens
 * SingleDeliveryFragment for that method with the same user, workflow and pre-verify flag, so the
 * flag reaches the step that decides whether to offer trusting the device.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The choice of where the code goes, shown when the user has more than one delivery method; the
 * chosen one sends the code and asks for it.
 */
public class DeliverySelectionFragment extends TwoFactorFragment {

    public static DeliverySelectionFragment newInstance(UserContext userContext, boolean isPreVerifyWorkflow, WorkflowType workflow) {
        DeliverySelectionFragment fragment = new DeliverySelectionFragment();
        Bundle args = arguments(userContext, workflow);
        args.putBoolean(ARG_PRE_VERIFY, isPreVerifyWorkflow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        messageView.setText(R.string.wp_two_factor_delivery_prompt);
        // onCreateView inflates a fresh layout each time the view is created, so the method
        // buttons are never added twice.
        ViewGroup buttons = (ViewGroup) button.getParent();
        for (final DeliveryMethod method : DeliveryMethod.values()) {
            Button methodButton = new Button(getContext());
            methodButton.setText(method.getLabel());
            methodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateTo(SingleDeliveryFragment.newInstance(getUserContext(), method, getArguments().getBoolean(ARG_PRE_VERIFY), getWorkflow()));
                }
            });
            // The index is looked up on each pass, so each new button lands just before the main
            // button and the order of values() holds: Email, then SMS, then the main button.
            buttons.addView(methodButton, buttons.indexOfChild(button));
        }
    }
}
