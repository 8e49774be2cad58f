/*
 * Builds, without sending, the web service calls that fetch education titles for a patient or for
 * one encounter. getInstance creates one WebServicesImpl on first use and returns it from then on;
 * both of its methods go through create, which picks the base URL and sets the path, user agent,
 * authorization, locale and device headers, and the JSON request and response processors. The
 * encounter call then adds its CSN and UCI as parameters.
 */
package com.brivitra.patientengagement.education;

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
import com.brivitra.patientengagement.education.models.GetEducationTitlesResponse;

/**
 * Builds the education title requests of a patient and of an encounter; callers get the shared
 * implementation through getInstance.
 */
public class EducationWebServices {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static WebServices instance;

    public static WebServices getInstance() {
        if (instance == null) {
            instance = new WebServicesImpl();
        }
        return instance;
    }

    public interface WebServices {
        /**
         * The patient's titles. The first argument is not sent; the titles list passes an empty one.
         */
        IWebService<GetEducationTitlesResponse> getPatientEducationTitles(String unused, PatientContext patientContext);

        /**
         * The titles of the encounter with that CSN and UCI.
         */
        IWebService<GetEducationTitlesResponse> getEncounterEducationTitles(EncounterContext encounterContext, String csn, String uci);
    }

    private static class WebServicesImpl implements WebServices {

        @Override
        public IWebService<GetEducationTitlesResponse> getPatientEducationTitles(String unused, PatientContext patientContext) {
            // A null base URL makes create start its fallback at the patient's URL.
            return create(patientContext, null, "GetPatientEducationTitles");
        }

        @Override
        public IWebService<GetEducationTitlesResponse> getEncounterEducationTitles(EncounterContext encounterContext, String csn, String uci) {
            // The context must hold an encounter; its URL is tried before the patient's, and the
            // CSN and UCI are added to the service after create returns it.
            return create(encounterContext, encounterContext.getEncounter().getUrl(UrlType.Interconnect), "GetEncounterEducationTitles")
                    .addParameter("NowEncounterCSN", csn)
                    .addParameter("NowEncounterUCI", uci);
        }

        /**
         * The base URL is the given one (the encounter's), else the patient's, else the app-wide one.
         */
        private static IWebService<GetEducationTitlesResponse> create(PatientContext context, String baseUrl, String method) {
            // Blank counts as missing at each step: a blank encounter URL falls back to the
            // patient's, and if that is blank too, to UrlProvider's.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = context.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The path is appended with no separator of its own, so with base B, patient index 3
            // and method GetPatientEducationTitles the URL is
            // B_2018/3/Education/GetPatientEducationTitles; the patient must be an
            // IPEPatientIndex, or the cast throws ClassCastException.
            return new WebService<GetEducationTitlesResponse>()
                    .setUrl(baseUrl + "_2018/" + ((IPEPatientIndex) context.getPatient()).getIndex() + "/Education/" + method)
                    .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                    .setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart))
                    .addHeader("X-Epic-Locale", context.getUser().getLocale())
                    .addHeader("X-Epic-DeviceID", context.getUser().getDeviceId())
                    .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                    .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetEducationTitlesResponse.class, context));
        }
    }
}
