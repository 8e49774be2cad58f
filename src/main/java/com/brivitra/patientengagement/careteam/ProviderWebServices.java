/*
 * Builds configured JSON web-service requests for care-team provider data: a patient's provider
 * list, an encounter's providers, and one provider's bio details. The encounter and bio-detail
 * requests each come in a newer and a legacy form. Each method resolves a base Interconnect-type
 * URL from the context and appends a version suffix. When the patient exposes an index, it also
 * appends an index-specific ClinicalInfo path. It then sets the user agent, authorization token,
 * locale and device headers, JSON processors and parameters, and returns the IWebService without
 * running it. Callers reach the single lazily created implementation through getInstance.
 */
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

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

/**
 * Exposes only the static accessor; the implementation class is private, so callers see the
 * ProviderWebService interface alone.
 */
public class ProviderWebServices {

    /**
     * Stays null until the first getInstance call, then holds the one shared implementation.
     */
    private static ProviderWebService instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call.
     */
    public static ProviderWebService getInstance() {
        if (instance == null) {
            instance = new ProviderWebServiceImpl();
        }

        return instance;
    }

    /**
     * Has no fields; every method builds a new WebService, so requests made through the shared
     * instance carry no state between calls.
     */
    private static class ProviderWebServiceImpl implements ProviderWebService {

        /**
         * sourceList is sent as Sources, orientationList as Actions and isCareTeamFeedback as
         * showExternal. Example path: a base of B with patient index 7 gives
         * B_2016/7/ClinicalInfo/GetProviders.
         */
        @Override
        public IWebService<ProviderWebService.ProvidersResponse> getProviders(PatientContext patientContext, String[] sourceList, String[] orientationList, boolean isCareTeamFeedback) {
            IWebService<ProviderWebService.ProvidersResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();
            // A null context or patient leaves baseUrl null here instead of throwing.
            String baseUrl = (patientContext != null && patientContext.getPatient() != null) ? patientContext.getPatient().getUrl(UrlType.Interconnect) : null;
            // Fall back to the default Interconnect URL when the patient has none
            builder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2016");
            // The suffix was joined with '+', so _2016 is glued onto the last segment of the base
            // rather than added as its own segment. The index and endpoint are appended as further
            // segments only when the patient implements IPEPatientIndex; otherwise the URL ends at
            // the versioned base.
            if (patientContext != null && (patientContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/ClinicalInfo/GetProviders");
            }

            // No scheme or authority is set on the builder, so the string is the encoded path text
            // assembled above.
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // From here on, patientContext and its user must be non-null, even though the URL
            // steps above tolerate a null context. The Authorization value is a fixed scheme word,
            // a space, then the user's token.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            // The response processor gets ProvidersResponse as its JSON target class and also
            // receives the patient context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderWebService.ProvidersResponse.class, patientContext));
            // Both arrays are passed as given; their contents are not checked or filtered here.
            webService.addParameter("Sources", sourceList);
            webService.addParameter("Actions", orientationList);
            webService.addParameter("showExternal", isCareTeamFeedback);
            return webService;
        }

        /**
         * Targets the _2019 endpoint and decodes into EncounterProvidersResponse. The two strings
         * and the flag are sent as NowEncounterCSN, NowEncounterUCI and ShouldGetRTLSProviders.
         */
        @Override
        public IWebService<ProviderWebService.EncounterProvidersResponse> getEncounterProviders(EncounterContext encounterContext, String nowEncounterCSN,
                                                         String nowEncounterUCI, boolean shouldGetRTLSProviders) {
            IWebService<ProviderWebService.EncounterProvidersResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            // Prefer the encounter's URL, then the patient's, then the default Interconnect URL
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getUrl(UrlType.Interconnect);
                }
                // The patient's URL is consulted only when the encounter is missing or gave a
                // blank URL. For example, a blank encounter URL and a patient URL P produce
                // P_2019.
                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getUrl(UrlType.Interconnect);
                }
            }
            builder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2019");
            // This endpoint path is shared with the legacy variant; only the version suffix
            // differs.
            if (encounterContext != null && (encounterContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(((IPEPatientIndex) encounterContext.getPatient()).getIndex() + "/ClinicalInfo/GetEncounterSpecificProviders");
            }

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // encounterContext and its user must be non-null from this point, though the URL
            // resolution above allows a null context.
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceId());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderWebService.EncounterProvidersResponse.class, encounterContext));
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("ShouldGetRTLSProviders", shouldGetRTLSProviders);
            return webService;
        }

        /**
         * Sends the same parameters and endpoint path as getEncounterProviders but uses the _2018
         * suffix and EncounterProvidersLegacyResponse as the decoding target.
         */
        @Override
        public IWebService<ProviderWebService.EncounterProvidersLegacyResponse> getEncounterProvidersLegacy(EncounterContext encounterContext, String nowEncounterCSN,
                                                               String nowEncounterUCI, boolean shouldGetRTLSProviders) {
            IWebService<ProviderWebService.EncounterProvidersLegacyResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getUrl(UrlType.Interconnect);
                }
            }
            // The _2018 suffix is the only URL difference from the newer encounter-provider
            // request.
            builder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2018");
            if (encounterContext != null && (encounterContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(((IPEPatientIndex) encounterContext.getPatient()).getIndex() + "/ClinicalInfo/GetEncounterSpecificProviders");
            }

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceId());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderWebService.EncounterProvidersLegacyResponse.class, encounterContext));
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("ShouldGetRTLSProviders", shouldGetRTLSProviders);
            return webService;
        }

        /**
         * Requests one provider's bio details for the encounter. ProviderID selects the provider,
         * the CSN and UCI values are sent as in the encounter-provider requests, and no RTLS flag
         * is sent.
         */
        @Override
        public IWebService<ProviderWebService.ProviderBioDetailsResponse> getProviderBioDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId) {
            IWebService<ProviderWebService.ProviderBioDetailsResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getUrl(UrlType.Interconnect);
                }
            }
            // Uses the _2019 suffix with a GetEncounterSpecificProviderBioDetails path under the
            // patient index.
            builder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2019");
            if (encounterContext != null && (encounterContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(((IPEPatientIndex) encounterContext.getPatient()).getIndex()
                        + "/ClinicalInfo/GetEncounterSpecificProviderBioDetails");
            }

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The same non-null requirement on encounterContext and its user applies as in the
            // other encounter requests.
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceId());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderWebService.ProviderBioDetailsResponse.class, encounterContext));
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("ProviderID", providerId);
            return webService;
        }

        /**
         * Matches getProviderBioDetails except for the _2018 suffix. Unlike the encounter-provider
         * pair, both bio-detail variants decode into the same ProviderBioDetailsResponse class.
         */
        @Override
        public IWebService<ProviderWebService.ProviderBioDetailsResponse> getProviderBioDetailsLegacy(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId) {
            IWebService<ProviderWebService.ProviderBioDetailsResponse> webService = new WebService<>();
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getUrl(UrlType.Interconnect);
                }
            }
            // Legacy suffix; the base URL resolution above is identical to the newer bio-detail
            // request.
            builder.encodedPath((StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl) + "_2018");
            if (encounterContext != null && (encounterContext.getPatient() instanceof IPEPatientIndex)) {
                builder.appendEncodedPath(((IPEPatientIndex) encounterContext.getPatient()).getIndex()
                        + "/ClinicalInfo/GetEncounterSpecificProviderBioDetails");
            }

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocale());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceId());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderWebService.ProviderBioDetailsResponse.class, encounterContext));
            // The parameter names and values match the newer bio-detail request, so only the
            // endpoint version changes.
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("ProviderID", providerId);
            return webService;
        }

    }
}
