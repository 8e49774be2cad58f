/*
 * Builds unsent web-service requests that fetch a WebUrl for an extensible link. One overload
 * takes a patient context and the other an encounter context. Each overload picks a base URL,
 * appends a fixed suffix and, for indexed patients, an index-scoped endpoint path. It then sets
 * the user agent, token authorization, locale and device headers, and the JSON request and
 * response processors. getInstance lazily creates one shared implementation that every caller
 * reuses.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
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

public class GeneratedInlineEducationWebServiceAPI {
    /**
     * Filled on the first getInstance call and kept in a static field, so later calls return the
     * same object.
     */
    private static IInlineEducationWebServiceAPI instance;
    public static IInlineEducationWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new InlineEducationWebServiceAPIImpl();
        }
        return instance;
    }
    private static class InlineEducationWebServiceAPIImpl implements IInlineEducationWebServiceAPI {

        @Override
        public IWebService<WebUrl> createExtensibleLinkService(PatientContext context) {
            IWebService<WebUrl> service = new WebService<>();

            String baseUrl = null;
            Uri.Builder uriBuilder = new Uri.Builder();
            // The patient's own URL wins; a missing patient or a blank URL falls back to the
            // UrlProvider default on the next line.
            if(context != null && context.getPatient() != null) {
                baseUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2016");
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriBuilder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex()+"/Extensibility/GetExtensibleLink");
            }
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // These lines read the user from context with no null check, so context and its user
            // must be non-null here even though the URL steps above tolerate a null context.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));
            return service;
        }

        @Override
        public IWebService<WebUrl> createExtensibleLinkService(EncounterContext context) {
            IWebService<WebUrl> service = new WebService<>();

            String baseUrl = null;
            Uri.Builder uriBuilder = new Uri.Builder();
            // Lookup order is the encounter URL, then the patient URL when the encounter gave a
            // blank one, then the UrlProvider default.
            if (context != null ) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getUrl(UrlType.Interconnect);
                }
            }
            uriBuilder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2016");
            // The index comes from the patient even when the base URL came from the encounter.
            if(context != null && context.getPatient() instanceof IPEPatientIndex) {
                uriBuilder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex()+"/Extensibility/GetExtensibleLink");
            }
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));

            return service;
        }
    }
}
