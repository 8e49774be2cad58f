package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

/**
 * Authentication component: the two-step verification screens and settings.
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {

    /**
     * The intent of the two-step verification screen shown during sign-in.
     */
    Intent getTwoFactorAuthenticationIntent(Context context, UserContext userContext, String[] deliveryMethods, boolean allowResend);

    Intent getTwoFactorEnrollmentIntent(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    boolean isTwoFactorOptInSupported(UserContext userContext);

    void getTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> onCompleteListener, OnWebServiceErrorListener onErrorListener);

    Fragment getTwoFactorSettingsFragment(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Fragment getTwoFactorOptInFragment(UserContext userContext);

    /**
     * A user's two-step verification settings.
     */
    interface ITwoFactorInformation {
        boolean isTwoFactorEnabled();
    }
}
