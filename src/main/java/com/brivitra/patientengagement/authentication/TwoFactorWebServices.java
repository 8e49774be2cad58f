/*
 * Builds configured but unstarted web requests for each two-factor endpoint, handed out through a
 * single shared instance. Every factory method follows the same order: base URL with a suffix plus
 * a relative path, user agent, authorization and locale/device headers taken from the user, JSON
 * request and response processors bound to the expected response model, and finally the endpoint's
 * parameters. Callers attach listeners and call execute themselves, as AuthenticationComponentAPI
 * does. Two URL families are used: a "_2015" suffix with lowercase auth/twofactor paths for
 * sendCode and validateCode, and a "_2019" suffix with TwoFactorAuthentication paths for all other
 * endpoints.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInfo;
import com.brivitra.patientengagement.authentication.models.TwoFactorModels;
import com.brivitra.patientengagement.authentication.models.TwoFactorResult;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Creates web service instances for two-factor authentication
 */
public class TwoFactorWebServices {
    /**
     * Shared implementation, created on the first getInstance call and then reused for all later
     * calls.
     */
    private static TwoFactorWebService instance = null;

    /**
     * Lazy creation: the first call stores the implementation, and later calls return the same
     * object.
     */
    public static TwoFactorWebService getInstance() {
        if (instance == null) {
            instance = new TwoFactorWebServicesImpl();
        }
        return instance;
    }

    /**
     * Holds no fields, so each method call builds a new WebService and no request state is shared
     * between calls.
     */
    private static class TwoFactorWebServicesImpl implements TwoFactorWebService {
        @Override
        public IWebService<SendCodeResponse> sendCode(UserContext userContext, String destination, String appId, String deviceId, boolean resendCode) {
            IWebService<SendCodeResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();

            // The suffix is appended directly to the base URL string rather than added as a path
            // segment, so for a base URL B the final URL is B_2015/auth/twofactor/sendcode.
            // encodedPath passes the base through without re-escaping it, and appendEncodedPath
            // inserts the slash.
            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2015");
            builder.appendEncodedPath("auth/twofactor/sendcode");
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The authorization value is a fixed scheme word, a space, and the user's token of
            // that token type; userContext.getUser() must not be null.
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            // Locale and device ID travel as headers on every two-factor request, separately from
            // any body parameters.
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is bound to SendCodeResponse and to the user context, so the
            // JSON reply is parsed into that model.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));

            // Parameters are added last and are serialized by the JSON request processor set
            // above.
            webService.addParameter("Destination", destination);
            webService.addParameter("AppID", appId);
            webService.addParameter("DeviceID", deviceId);
            // The boolean is passed as is, so the server can tell a first send from a resend.
            webService.addParameter("ResendCode", resendCode);

            return webService;
        }

        @Override
        public IWebService<SendCodeResponse> sendCodeForLegacy(UserContext userContext, String destination, String appId, boolean resendCode) {
            IWebService<SendCodeResponse> webService = new WebService<SendCodeResponse>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/SendCode");
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));

            webService.addParameter("Destination", destination);
            webService.addParameter("AppID", appId);
            webService.addParameter("ResendCode", resendCode);

            return webService;
        }

        @Override
        public IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo) {
            IWebService<ValidateCodeResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2015");
            builder.appendEncodedPath("auth/twofactor/validatecode");
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));

            webService.addParameter("Code", code);
            webService.addParameter("TrustThisDevice", trustThisDevice);
            // DeviceInfo is passed as an object, so the JSON request processor is the one that
            // decides how it is written into the request.
            webService.addParameter("Device", deviceInfo);

            return webService;
        }

        @Override
        public IWebService<ValidateCodeResponse> validateCodeForReauthentication(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo, boolean isForReauthentication) {
            IWebService<ValidateCodeResponse> webService = new WebService<ValidateCodeResponse>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));

            webService.addParameter("Code", code);
            webService.addParameter("TrustThisDevice", trustThisDevice);
            webService.addParameter("Device", deviceInfo);
            webService.addParameter("IsForReauthentication", isForReauthentication);

            return webService;
        }

        @Override
        public IWebService<TwoFactorInfo> getTwoFactorInfo(UserContext userContext, boolean isRealoadDuringWorkflow) {
            IWebService<TwoFactorInfo> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorInfo.class, userContext));

            webService.addParameter("ReloadDuringWorkflow", isRealoadDuringWorkflow);

            return webService;
        }

        @Override
        public IWebService<TwoFactorResult> verifyContactInfo(UserContext userContext, String email, String mobilePhoneNumber, String mychartPassword, boolean isForEnrollment) {
            IWebService<TwoFactorResult> webService = new WebService<TwoFactorResult>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorResult.class, userContext));

            webService.addParameter("Email", email);
            webService.addParameter("Phone", mobilePhoneNumber);
            webService.addParameter("Password", mychartPassword);
            webService.addParameter("IsForEnrollment", isForEnrollment);

            return webService;
        }

        @Override
        public IWebService<TwoFactorModels> updateOptInStatus(UserContext userContext) {
            IWebService<TwoFactorModels> webService = new WebService<TwoFactorModels>();
            Uri.Builder builder = new Uri.Builder();

            builder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorModels.class, userContext));

            return webService;
        }
    }
}
