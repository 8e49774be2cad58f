package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.utilities.DeliveryMethodParser;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;

/**
 * The two-step verification of a sign-in: the delivery of the code, then its entry. It finishes
 * with RESULT_OK once the code is accepted, RESULT_CANCELED when the user leaves, and
 * RESULT_LOGOUT when the server ended the sign-in; the host then signs out.
 */
public class TwoFactorAuthenticationActivity extends AppCompatActivity {
    public static final int RESULT_LOGOUT = RESULT_FIRST_USER;

    /**
     * Whether the code entry offers to send a new code; it does when the extra is absent.
     */
    public static final String EXTRA_ALLOW_RESEND = "com.brivitra.patientengagement.authentication.ALLOW_RESEND";
    static final String EXTRA_USER_CONTEXT = "com.brivitra.patientengagement.authentication.USER_CONTEXT";
    private static final String EXTRA_DELIVERY_METHODS = "com.brivitra.patientengagement.authentication.DELIVERY_METHODS";

    public static Intent makeIntent(Context context, UserContext userContext, ArrayList<DeliveryMethod> deliveryMethods, boolean allowResend) {
        return new Intent(context, TwoFactorAuthenticationActivity.class)
                .putExtra(EXTRA_USER_CONTEXT, userContext)
                .putExtra(EXTRA_DELIVERY_METHODS, deliveryMethods)
                .putExtra(EXTRA_ALLOW_RESEND, allowResend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UserContext userContext = getIntent().getParcelableExtra(EXTRA_USER_CONTEXT);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, createFirstStep(userContext)).commit();
        }
    }

    /**
     * The sign-in has not been verified yet when the code is delivered.
     */
    @SuppressWarnings("unchecked")
    Fragment createFirstStep(UserContext userContext) {
        ArrayList<DeliveryMethod> deliveryMethods = (ArrayList<DeliveryMethod>) getIntent().getSerializableExtra(EXTRA_DELIVERY_METHODS);
        return DeliveryMethodParser.createDeliveryFragment(userContext, deliveryMethods, true, WorkflowType.Login);
    }
}
