/*
 * Builds the configured web service objects that fetch test result lists: a plain list request, a
 * paged request, and a paged request scoped to one encounter. Each builder picks a base URL
 * (encounter, then patient, then the app-wide provider), appends a patient index path when the
 * patient carries one, then sets the same headers, user agent, authorization and response parsing.
 * The paged variants send a JSON body whose parameters carry the incremental loading trackers and
 * flags. getInstance lazily creates a single default factory that all callers share.
 */
package com.brivitra.patientengagement.testresults;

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
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public class TestResultWebServices {

    /**
     * Set on the first getInstance call; nothing here replaces it afterwards, so later calls
     * return the same factory.
     */
    private static TestResultWebServiceFactory instance;

    public static TestResultWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new DefaultWebServices();
        }
        return instance;
    }

    private static class DefaultWebServices implements TestResultWebServiceFactory {

        @Override
        public IWebService<TestResultListResponse> createListService(PatientContext context) {
            IWebService<TestResultListResponse> webservice = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            String interconnectUrl = null;
            // A missing context or patient leaves interconnectUrl null, which takes the fallback
            // below.
            if (context != null && context.getPatient() != null) {
                interconnectUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            // A blank patient URL falls back to the app-wide provider URL; for example a patient
            // URL of "" uses the provider value instead.
            builder.encodedPath("" + (StringUtils.isBlank(interconnectUrl)? UrlProvider.getInstance().getUrl(UrlType.Interconnect): interconnectUrl));
            // The index segment is added only for patients implementing IPEPatientIndex; any other
            // patient gets a URL that is just the base path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                builder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex() + "/testList/");
            }
            webservice.setUrl(builder.build().toString());

            // From here context and its user are read without null checks, so callers must pass a
            // context that has a user.
            webservice.addHeader("X-Epic-Locale", context.getUser().getLocale());
            webservice.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            webservice.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The header value is a fixed scheme word, a space, then the user's token of that
            // type.
            webservice.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            // The list service uses the GET request processor, so it sends no parameters, unlike
            // the two paged services.
            webservice.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webservice.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, context));

            return webservice;
        }

        @Override
        public IWebService<TestResultListResponse> createPagedService(PatientContext context,
                                                                      IncrementalLoadingTracker[] incrementalLoadingTracker, boolean shouldShowExternal, boolean shouldLoadCachedH2GData) {
            IWebService<TestResultListResponse> webservice = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            String interconnectUrl = null;
            if (context != null && context.getPatient() != null) {
                interconnectUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            // The suffix is joined directly onto the base string rather than added as a path
            // segment, so a base of "x" becomes "x_2017".
            builder.encodedPath((StringUtils.isBlank(interconnectUrl)? UrlProvider.getInstance().getUrl(UrlType.Interconnect): interconnectUrl) + "_2017");
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                builder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex() + "/TestResults/List");
            }

            webservice.setUrl(builder.build().toString());

            webservice.addHeader("X-Epic-Locale", context.getUser().getLocale());
            webservice.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            webservice.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webservice.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            // A JSON request processor is used so that the parameters added below travel in the
            // request body.
            webservice.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webservice.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, context));

            // The tracker array tells the server where each previous page stopped, so the response
            // continues from there.
            webservice.addParameter("nextLabMaps", incrementalLoadingTracker);
            webservice.addParameter("showExternal", shouldShowExternal);
            webservice.addParameter("loadCachedH2GData", shouldLoadCachedH2GData);
            return webservice;
        }

        @Override
        public IWebService<TestResultListResponse> createEncounterService(EncounterContext context,
                                                                          IncrementalLoadingTracker[] incrementalLoadingTracker, boolean shouldShowExternal, String encounterCsn,
                                                                          String encounterUci, boolean shouldLoadCachedH2GData) {
            IWebService<TestResultListResponse> webservice = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            String interconnectUrl = null;
            // The encounter's URL wins; the patient's URL is tried only when the encounter has
            // none or it is blank.
            if (context != null) {
                if (context.getEncounter() != null){
                    interconnectUrl = context.getEncounter().getUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(interconnectUrl)){
                    if (context.getPatient() != null) {
                        interconnectUrl = context.getPatient().getUrl(UrlType.Interconnect);
                    }
                }
            }
            builder.encodedPath((StringUtils.isBlank(interconnectUrl)? UrlProvider.getInstance().getUrl(UrlType.Interconnect): interconnectUrl) + "_2017");
            // The index still comes from the patient, not the encounter, even when the base URL
            // came from the encounter.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                builder.appendEncodedPath(((IPEPatientIndex) context.getPatient()).getIndex() + "/TestResults/List");
            }

            webservice.setUrl(builder.build().toString());

            webservice.addHeader("X-Epic-Locale", context.getUser().getLocale());
            webservice.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            webservice.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            webservice.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webservice.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webservice.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, context));

            webservice.addParameter("nextLabMaps", incrementalLoadingTracker);
            webservice.addParameter("showExternal", shouldShowExternal);
            // The encounter identifiers narrow the paged list to that encounter; either may be
            // null as passed in.
            webservice.addParameter("NowEncounterCSN", encounterCsn);
            webservice.addParameter("NowEncounterUCI", encounterUci);
            webservice.addParameter("loadCachedH2GData", shouldLoadCachedH2GData);
            return webservice;
        }
    }
}
