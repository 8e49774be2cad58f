/*
 * Exposes the authentication component through intents that open two-factor activities, fragments
 * for two-factor settings and opt-in, a feature check, and a web request that fetches two-factor
 * information. The enrollment and settings methods accept an ITwoFactorInformation but only act on
 * TwoFactorInfo instances, returning null for anything else. Request building is left to
 * TwoFactorWebServices; this class attaches the caller's listeners and starts the request.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.WorkflowType;
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.fragments.OptInStatusFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorInfoFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.utilities.DeliveryMethodParser;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * API implementation for Authentication
 */

public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

	@Override
    public Intent getTwoFactorAuthenticationIntent(Context context, UserContext userContext, String[] deliveryMethods, boolean allowResend) {
        // The raw delivery-method strings are turned into the form the activity expects by
        // DeliveryMethodParser before the intent is built.
        return TwoFactorAuthenticationActivity.makeIntent(context, userContext, DeliveryMethodParser.parseDeliveryMethods(deliveryMethods), allowResend);
    }

    @Override
    public Intent getTwoFactorEnrollmentIntent(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        // instanceof is false for null as well, so a null argument yields a null intent instead of
        // a ClassCastException; callers must handle the null.
        if (!(twoFactorInformation instanceof TwoFactorInfo)) {
            return null;
        }

        return TwoFactorEnrollmentActivity.makeIntent(context, userContext, (TwoFactorInfo)twoFactorInformation);
    }

    @Override
    public boolean isTwoFactorOptInSupported(UserContext userContext) {
        // Chained calls with no null checks: userContext and its organization must both be
        // present.
        return userContext.getOrganization().supportsFeature(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    @Override
    public void getTwoFactorInformation(UserContext userContext, final OnWebServiceCompleteListener<ITwoFactorInformation> onCompleteListener, OnWebServiceErrorListener onErrorListener) {
        // Passes false, which is sent to the server as the ReloadDuringWorkflow parameter, because
        // this is a first load rather than a reload.
        IWebService webService = TwoFactorWebServices.getInstance().getTwoFactorInfo(userContext, false);
        // The web service is held as a raw IWebService, which lets a listener typed for
        // ITwoFactorInformation be attached to a service built for TwoFactorInfo.
        webService.setCompleteListener(onCompleteListener);
        webService.setErrorListener(onErrorListener);
        // Both listeners are attached before execute, so they are already in place when the
        // request runs.
        webService.execute();

    }

    @Override
    public Fragment getTwoFactorSettingsFragment(UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        if (!(twoFactorInformation instanceof TwoFactorInfo)) {
            return null;
        }

        // If two-factor is already enabled, the fragment gets the OptOut workflow so the user can
        // turn it off; if it is disabled, the fragment gets OptIn.
        WorkflowType workflowType = twoFactorInformation.isTwoFactorEnabled() ? WorkflowType.OptOut : WorkflowType.OptIn;
        return TwoFactorInfoFragment.newInstance(userContext, (TwoFactorInfo)twoFactorInformation, workflowType);
    }

    @Override
    public Fragment getTwoFactorOptInFragment(UserContext userContext) {
        // Always starts the opt-in workflow, without needing any existing two-factor information.
        return OptInStatusFragment.newInstance(userContext, WorkflowType.OptIn);
    }
}
