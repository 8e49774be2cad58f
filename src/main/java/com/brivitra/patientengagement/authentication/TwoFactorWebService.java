package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.models.TwoFactorModels;
import com.brivitra.patientengagement.authentication.models.TwoFactorResult;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The two-step verification calls. The sign-in workflow uses sendCode and validateCode; opting in,
 * opting out and enrollment use the others.
 */
public interface TwoFactorWebService {
    IWebService<SendCodeResponse> sendCode(UserContext userContext, String destination, String appId, String deviceId, boolean resendCode);

    IWebService<SendCodeResponse> sendCodeForLegacy(UserContext userContext, String destination, String appId, boolean resendCode);

    IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo);

    IWebService<ValidateCodeResponse> validateCodeForReauthentication(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo, boolean isForReauthentication);

    IWebService<TwoFactorInfo> getTwoFactorInfo(UserContext userContext, boolean isRealoadDuringWorkflow);

    IWebService<TwoFactorResult> verifyContactInfo(UserContext userContext, String email, String mobilePhoneNumber, String mychartPassword, boolean isForEnrollment);

    IWebService<TwoFactorModels> updateOptInStatus(UserContext userContext);
}
