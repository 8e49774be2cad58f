/*
 * Builds unsent JSON web-service requests for two remote calls. One returns a login token with
 * redirect and SSO data; the other returns a redirect URL with its allowed hosts. Each call has a
 * patient-context overload and a user-context overload, and these differ only in how the URL is
 * formed. All four builders then set the same user agent, token authorization, locale and device
 * headers and JSON processors, and add the caller's values as named parameters. getInstance lazily
 * creates one shared implementation.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

public class GeneratedWebSessionWebServiceAPI {
    /**
     * Filled on the first getInstance call and kept in a static field, so later calls return the
     * same object.
     */
    private static IWebSessionWebServiceAPI instance;
    public static IWebSessionWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new WebSessionWebServiceAPIImpl();
        }
        return instance;
    }
    private static class WebSessionWebServiceAPIImpl implements IWebSessionWebServiceAPI {

        @Override
        public IWebService<GetLoginTokenResponse> createLoginTokenService(PatientContext context, String desiredBedrockLocation, List<Parameter> desiredSSOParams, String access, String websiteName, boolean isSamlSync, String orgID) {
            IWebService<GetLoginTokenResponse> service = new WebService<>();

            String baseUrl = null;
            Uri.Builder uriBuilder = new Uri.Builder();
            // The patient URL comes first; the UrlProvider default is used when the patient is
            // missing or its URL is blank.
            if(context != null && context.getPatient() != null) {
                baseUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            // This builder uses the "_2015" suffix, while the other three use "_2018", and the
            // suffix is joined to the base string rather than added as a segment.
            uriBuilder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2015");
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriBuilder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex()+"/GetMyChartLoginToken");
            }
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The user is read from context with no null check, so context and its user must be
            // non-null even though the URL steps above allow a null context.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));
            // Parameter keys differ from argument names: desiredBedrockLocation goes out as Mode
            // and isSamlSync as IsExternal.
            service.addParameter("Mode",desiredBedrockLocation);
            service.addParameter("Parameters",desiredSSOParams);
            service.addParameter("Access",access);
            service.addParameter("WebsiteName",websiteName);
            service.addParameter("IsExternal",isSamlSync);
            service.addParameter("OrgID",orgID);

            return service;
        }

        @Override
        public IWebService<GetLoginTokenResponse> createLoginTokenService(UserContext context, String desiredBedrockLocation, List<Parameter> desiredSSOParams, String access, String websiteName, boolean isSamlSync, String orgID) {
            IWebService<GetLoginTokenResponse> service = new WebService<>();

            // With no patient to consult, the URL always uses the UrlProvider default and a fixed
            // endpoint name with no index segment.
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2018");
            uriBuilder.appendEncodedPath("GetMyChartLoginTokenForNpp");

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));
            service.addParameter("Mode",desiredBedrockLocation);
            service.addParameter("Parameters",desiredSSOParams);
            service.addParameter("Access",access);
            service.addParameter("WebsiteName",websiteName);
            service.addParameter("IsExternal",isSamlSync);
            service.addParameter("OrgID",orgID);

            return service;
        }

        @Override
        public IWebService<GetMyChartUrlResponse> createMyChartUrlService(PatientContext context, String desiredBedrockLocation, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>();

            String baseUrl = null;
            Uri.Builder uriBuilder = new Uri.Builder();
            // Only the base URL depends on the patient here; even patients implementing
            // IPEPatientIndex get no index segment.
            if(context != null && context.getPatient() != null) {
                baseUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2018");
            uriBuilder.appendEncodedPath("GetMyChartUrl");

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            // This call sends four parameters, without the IsExternal and OrgID keys that the
            // login-token calls add.
            service.addParameter("Mode",desiredBedrockLocation);
            service.addParameter("WebsiteName",websiteName);
            service.addParameter("Access",access);
            service.addParameter("Parameters",parameters);

            return service;
        }

        @Override
        public IWebService<GetMyChartUrlResponse> createMyChartUrlService(UserContext context, String desiredBedrockLocation, String websiteName, String access, List<Parameter> parameters) {
            IWebService<GetMyChartUrlResponse> service = new WebService<>();

            Uri.Builder uriBuilder = new Uri.Builder();
            // Gives the same URL as the patient overload when that patient has no URL of its own.
            uriBuilder.encodedPath(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2018");
            uriBuilder.appendEncodedPath("GetMyChartUrl");

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));
            service.addParameter("Mode",desiredBedrockLocation);
            service.addParameter("WebsiteName",websiteName);
            service.addParameter("Access",access);
            service.addParameter("Parameters",parameters);

            return service;
        }
    }
}
