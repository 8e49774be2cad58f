/*
 * Builds the web calls for an inpatient encounter's schedule: one for the events in a date range,
 * and one each for the details of an appointment, a medication administration, a surgery, a task
 * or a user event. Every call gets its URL from a base that falls back from the encounter to the
 * patient to the app-wide provider, a fixed suffix, the patient's index and an endpoint name. It
 * also gets the user's token, locale and device id headers, JSON request and response processors,
 * and the encounter's csn and uci. The calls are only configured here and nothing is sent; callers
 * reach them through the getInstance singleton.
 */
package com.brivitra.patientengagement.happeningsoon;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.AppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.MedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.SurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.TaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.UserEventDetailsResponse;

import java.util.Date;

public class HappeningSoonWebServices {
    /**
     * The calls of an inpatient encounter's schedule: the events in a date range, and the details
     * of one event by its kind.
     */
    public interface WebServices {
        /**
         * Returns a configured call that has not been sent; startDate and endDate bound the window
         * of schedule events requested.
         */
        IWebService<InpatientScheduleResponse> getInpatientSchedule(EncounterContext context, String csn, String uci, Date startDate, Date endDate);

        /**
         * The four detail calls send the same csn and uci plus the id of one event, and differ
         * only in endpoint path and response type.
         */
        IWebService<AppointmentEventDetailsResponse> getAppointmentDetails(EncounterContext context, String csn, String uci, String eventId);

        IWebService<MedAdminEventDetailsResponse> getMedAdminDetails(EncounterContext context, String csn, String uci, String eventId);

        IWebService<SurgeryEventDetailsResponse> getSurgeryDetails(EncounterContext context, String csn, String uci, String eventId);

        IWebService<TaskEventDetailsResponse> getTaskDetails(EncounterContext context, String csn, String uci, String eventId);

        IWebService<UserEventDetailsResponse> getUserDetails(EncounterContext context, String csn, String uci, String eventId);
    }

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WebServices instance;
    public static WebServices getInstance(){
        if (instance == null) {
            instance = new WebServicesImpl();
        }
        return instance;
    }

    /**
     * Every method follows one recipe: base URL, suffix, index and endpoint path, headers, JSON
     * processors, then parameters. A change to that recipe must be made in all six methods to keep
     * them consistent.
     */
    private static class WebServicesImpl implements WebServices{

        @Override
        public IWebService<InpatientScheduleResponse> getInpatientSchedule(EncounterContext context, String csn, String uci, Date startDate, Date endDate) {
            IWebService<InpatientScheduleResponse> upcomingItemsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Base URL resolution tries the encounter's Interconnect URL, then the patient's if
            // that is blank, then UrlProvider's. For example, an encounter with a blank URL and no
            // patient falls through to UrlProvider.
            String baseUrl = null;
            if (context != null) {

                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined to the base with no separator; a base of B gives the path
            // B_2018.
            builder.encodedPath(baseUrl + "_2018");

            // The index segment and endpoint are appended only when the patient implements
            // IPEPatientIndex, and appendEncodedPath adds the slash: with base B and index 3 the
            // path becomes B_2018/3/EncounterSchedule/GetInpatientSchedule. Any other patient
            // leaves the URL as the suffixed base with no endpoint.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientSchedule");
            }

            upcomingItemsService.setUrl(builder.build().toString());
            upcomingItemsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // From here the context and its user are dereferenced without checks, so a caller must
            // pass a non-null context that has a user; the null checks above only guard the URL
            // resolution.
            upcomingItemsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            // Locale and device id travel as custom headers on every call built by this class.
            upcomingItemsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            upcomingItemsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            upcomingItemsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor gets the target class and the context, so the JSON body is
            // parsed into an InpatientScheduleResponse.
            upcomingItemsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, InpatientScheduleResponse.class, context));
            upcomingItemsService.addParameter("NowEncounterCSN", csn);
            upcomingItemsService.addParameter("NowEncounterUCI", uci);
            // The dates are added as Date objects and left to the JSON request processor to write
            // out.
            upcomingItemsService.addParameter("Start", startDate);
            upcomingItemsService.addParameter("End", endDate);
            return upcomingItemsService;
        }

        @Override
        public IWebService<AppointmentEventDetailsResponse> getAppointmentDetails(EncounterContext context, String csn, String uci, String eventId) {
            IWebService<AppointmentEventDetailsResponse> appointmentDetailsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Same fallback as the schedule call: the encounter URL first, then the patient's,
            // then UrlProvider's when both are blank.
            String baseUrl = null;
            if (context != null) {
                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            // Without an IPEPatientIndex patient the endpoint path is left off, so the request
            // goes to the suffixed base alone.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientAppointmentEventDetails");
            }

            appointmentDetailsService.setUrl(builder.build().toString());
            appointmentDetailsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // As in the schedule call, a null context or user stops the build here.
            appointmentDetailsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            appointmentDetailsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            appointmentDetailsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            appointmentDetailsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into AppointmentEventDetailsResponse; the other detail calls differ from this
            // one only here and in the endpoint name.
            appointmentDetailsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AppointmentEventDetailsResponse.class, context));
            appointmentDetailsService.addParameter("NowEncounterCSN", csn);
            appointmentDetailsService.addParameter("NowEncounterUCI", uci);
            // EventID names the single appointment event whose details are fetched.
            appointmentDetailsService.addParameter("EventID", eventId);
            return appointmentDetailsService;
        }

        @Override
        public IWebService<MedAdminEventDetailsResponse> getMedAdminDetails(EncounterContext context, String csn, String uci, String eventId) {
            IWebService<MedAdminEventDetailsResponse> medAdminDetailsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Base URL resolution matches the other calls: encounter, then patient, then
            // UrlProvider.
            String baseUrl = null;
            if (context != null) {
                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // Joined with no separator, as in every call here; base B gives B_2018.
            builder.encodedPath(baseUrl + "_2018");

            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                // With base B and index 3 this gives
                // B_2018/3/EncounterSchedule/GetInpatientMedAdminEventDetails.
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientMedAdminEventDetails");
            }

            medAdminDetailsService.setUrl(builder.build().toString());
            medAdminDetailsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            medAdminDetailsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            medAdminDetailsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            medAdminDetailsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            medAdminDetailsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into MedAdminEventDetailsResponse.
            medAdminDetailsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, MedAdminEventDetailsResponse.class, context));
            medAdminDetailsService.addParameter("NowEncounterCSN", csn);
            medAdminDetailsService.addParameter("NowEncounterUCI", uci);
            // EventID selects the one medication administration event.
            medAdminDetailsService.addParameter("EventID", eventId);
            return medAdminDetailsService;
        }

        @Override
        public IWebService<SurgeryEventDetailsResponse> getSurgeryDetails(EncounterContext context, String csn, String uci, String eventId) {
            IWebService<SurgeryEventDetailsResponse> surgeryDetailsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Base URL resolution matches the other calls: encounter, then patient, then
            // UrlProvider.
            String baseUrl = null;
            if (context != null) {
                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            // The endpoint is added only for an IPEPatientIndex patient; other patients get the
            // bare suffixed base.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientSurgeryEventDetails");
            }

            surgeryDetailsService.setUrl(builder.build().toString());
            surgeryDetailsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // A null context or user fails here, as in the other calls.
            surgeryDetailsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            surgeryDetailsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            surgeryDetailsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            surgeryDetailsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into SurgeryEventDetailsResponse.
            surgeryDetailsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SurgeryEventDetailsResponse.class, context));
            surgeryDetailsService.addParameter("NowEncounterCSN", csn);
            surgeryDetailsService.addParameter("NowEncounterUCI", uci);
            // EventID selects the one surgery event.
            surgeryDetailsService.addParameter("EventID", eventId);
            return surgeryDetailsService;
        }

        @Override
        public IWebService<TaskEventDetailsResponse> getTaskDetails(EncounterContext context, String csn, String uci, String eventId) {
            IWebService<TaskEventDetailsResponse> taskDetailsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Base URL resolution matches the other calls: encounter, then patient, then
            // UrlProvider.
            String baseUrl = null;
            if (context != null) {
                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                // With base B and index 3 this gives
                // B_2018/3/EncounterSchedule/GetInpatientTaskEventDetails.
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientTaskEventDetails");
            }

            taskDetailsService.setUrl(builder.build().toString());
            taskDetailsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            taskDetailsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            taskDetailsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            taskDetailsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            taskDetailsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into TaskEventDetailsResponse.
            taskDetailsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TaskEventDetailsResponse.class, context));
            taskDetailsService.addParameter("NowEncounterCSN", csn);
            taskDetailsService.addParameter("NowEncounterUCI", uci);
            // EventID selects the one task event.
            taskDetailsService.addParameter("EventID", eventId);
            return taskDetailsService;
        }

        @Override
        public IWebService<UserEventDetailsResponse> getUserDetails(EncounterContext context, String csn, String uci, String eventId) {
            IWebService<UserEventDetailsResponse> userDetailsService = new WebService<>();

            Uri.Builder builder = new Uri.Builder();
            // Base URL resolution matches the other calls: encounter, then patient, then
            // UrlProvider.
            String baseUrl = null;
            if (context != null) {
                IPEEncounter contextEncounter = context.getEncounter();
                if (contextEncounter != null) {
                    baseUrl = contextEncounter.getUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl)) {
                    IPEPatient contextPatient = context.getPatient();
                    if (contextPatient != null) {
                        baseUrl = contextPatient.getUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            // The endpoint is added only for an IPEPatientIndex patient; other patients get the
            // bare suffixed base.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patient = (IPEPatientIndex) context.getPatient();
                builder.appendEncodedPath(patient.getIndex() + "/EncounterSchedule/GetInpatientUserEventDetails");
            }

            userDetailsService.setUrl(builder.build().toString());
            userDetailsService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Token, locale and device id all come from the context's user, which must be present.
            userDetailsService.setAuthorization("MyChart " +
                    context.getUser().getToken(TokenType.MyChart));
            userDetailsService.addHeader("X-Epic-Locale", context.getUser().getLocale());
            userDetailsService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceId());
            userDetailsService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into UserEventDetailsResponse.
            userDetailsService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, UserEventDetailsResponse.class, context));
            userDetailsService.addParameter("NowEncounterCSN", csn);
            userDetailsService.addParameter("NowEncounterUCI", uci);
            // EventID selects the one user event; csn and uci still identify the current
            // encounter.
            userDetailsService.addParameter("EventID", eventId);
            return userDetailsService;
        }
    }
}
