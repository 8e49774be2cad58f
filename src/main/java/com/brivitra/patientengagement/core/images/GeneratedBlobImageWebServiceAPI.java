/*
 * Builds the provider-photo web service request for IBlobImageWebServiceAPI, with getInstance
 * handing out one lazily created implementation. createProviderBlobPhotoRequest resolves an
 * Interconnect base URL and adds the endpoint path. It then sets the user agent, authorization,
 * locale and device headers from the patient's user, installs JSON request and response
 * processors, and adds three parameters. It only configures the request; the caller attaches
 * listeners and calls execute.
 */
package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

public class GeneratedBlobImageWebServiceAPI {
    private static IBlobImageWebServiceAPI instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call.
     */
    public static IBlobImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new BlobImageWebServiceAPIImpl();
        }
        return instance;
    }

    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {

        /**
         * {@inheritDoc}
         */
        @Override
        public IWebService<ProviderBlobPhotoResponse> createProviderBlobPhotoRequest(PatientContext patientContext, String serId, String organizationId, boolean isExternal) {
            IWebService<ProviderBlobPhotoResponse> webService = new WebService<>();
            Uri.Builder uriBuilder = new Uri.Builder();
            // Prefers the patient's own Interconnect URL and falls back to the UrlProvider one
            // when the context, the patient or its URL is missing or blank.
            String baseUrl = null;
            if( patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix goes on the base itself, so a base B becomes B_2016 before any path
            // segment is appended.
            baseUrl += "_2016";
            uriBuilder.encodedPath(baseUrl);

            // The index and endpoint path are appended only for patients implementing
            // IPEPatientIndex, e.g. index 3 gives B_2016/3/Shared/GetProviderBlobPhoto; otherwise
            // the URL stays B_2016.
            if( patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                uriBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() +"/Shared/GetProviderBlobPhoto");
            }
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Unlike the URL steps above, these lines dereference patientContext and its user
            // directly, so a non-null context with a user is required.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, patientContext));

            // These three names carry the serId, organizationId and isExternal arguments;
            // isExternal is boxed to a Boolean.
            webService.addParameter("SerID", serId);
            webService.addParameter("OrganizationID", organizationId);
            webService.addParameter("IsExternal", Boolean.valueOf(isExternal));
            return webService;
        }
    }
}
