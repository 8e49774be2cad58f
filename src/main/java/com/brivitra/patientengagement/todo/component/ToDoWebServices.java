/*
 * Builds, without sending, one configured IWebService request for each to-do server call, both
 * reads and writes. getInstance lazily creates one DefaultToDoWebServices and hands that same
 * object to every caller. Every builder follows the same steps. It takes a base URL from the
 * patient, or from UrlProvider when that is blank, then appends a method-specific suffix, the
 * patient's index and an endpoint name. It then sets the user agent, the token authorization, and
 * the locale and device headers. Next come JSON or Get request processing and JSON parsing into
 * the method's response class, and finally the call's parameters. Callers attach listeners and
 * start the request themselves.
 */
package com.brivitra.patientengagement.todo.component;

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
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.responses.PatientCreatedTasksResponse;
import com.brivitra.patientengagement.todo.models.responses.PersonalizedGroupsResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressDataResponse;
import com.brivitra.patientengagement.todo.models.responses.NotificationSettingsResponse;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoEventsResponse;
import com.brivitra.patientengagement.todo.models.responses.ServiceResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.TaskInstanceItem;
import com.brivitra.patientengagement.todo.models.TaskInstanceStatus;

import java.util.List;

public class ToDoWebServices {

    private static ToDoWebServiceApi service;

    /**
     * Creates DefaultToDoWebServices on the first call and returns that same object on every later
     * call. The object holds no fields, so sharing it never lets two requests share data; each
     * builder makes a fresh WebService.
     */
    public static ToDoWebServiceApi getInstance() {
        if (service == null) {
            service = new DefaultToDoWebServices();
        }
        return service;
    }

    /**
     * Each method starts a new WebService and a new Uri.Builder, so two requests built here never
     * share URL, headers or parameters. The methods differ only in path suffix, endpoint name,
     * request format, response class and parameters.
     */
    private static class DefaultToDoWebServices implements ToDoWebServiceApi {

        @Override
        public IWebService<ToDoEventsResponse> getToDoEvents(PatientContext patientContext, List<String> eventTypes) {
            IWebService<ToDoEventsResponse> service = new WebService<ToDoEventsResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            // The patient's own Interconnect URL is preferred. baseUrl stays null when the context
            // or patient is missing, which sends the next check to the fallback.
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            // A blank patient URL falls back to the app-wide Interconnect URL from UrlProvider, so
            // a patient without its own address still gets a request target.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // encodedPath treats the text as already encoded, so the base URL and suffix are
            // joined as written, not re-escaped; with base B the path becomes B_2017.
            urlBuilder.encodedPath(baseUrl + "_2017");
            // Only a patient implementing IPEPatientIndex adds the index and endpoint.
            // appendEncodedPath inserts the separating slash, so index 7 yields B_2017/7/gettodos.
            // Without that interface, the request targets B_2017 alone.
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/gettodos");
            }

            // The builder is given no scheme or authority, so toString returns exactly the path
            // text assembled above.
            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The authorization value is a fixed scheme prefix, one space, then the user's token
            // of that TokenType. The locale and device-ID headers are read from the same user
            // object.
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            // The response class given here decides the type the reply is parsed into. The patient
            // context is handed to the response processor too, and the same pairing recurs in
            // every builder below.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ToDoEventsResponse.class, patientContext));
            service.addParameter("ToDoEventTypes", eventTypes);
            return service;
        }

        /**
         * Builds the request for recent task changes, under the same _2017 base as the event list.
         * pageSize is sent as ChangeCount and timeRangeDays as TimeRange. Neither int is bounded
         * or adjusted here, so zero or negative values are passed on as given.
         */
        @Override
        public IWebService<TaskChangesResponse> getToDoChanges(PatientContext patientContext, int pageSize, int timeRangeDays) {
            IWebService<TaskChangesResponse> service = new WebService<TaskChangesResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2017");
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/gettodochanges");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TaskChangesResponse.class, patientContext));
            service.addParameter("ChangeCount", pageSize);
            service.addParameter("TimeRange", timeRangeDays);
            return service;
        }

        @Override
        public IWebService<ServiceResponse> putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int taskStatus, int educationPointsStatus) {
            IWebService<ServiceResponse> service = new WebService<ServiceResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2017");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/puttaskstatus");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("TaskID", taskId);
            service.addParameter("TaskInstant", taskInstant);
            service.addParameter("Status", taskStatus);
            service.addParameter("EducationPointStatus", educationPointsStatus);

            return service;
        }

        /**
         * Sends a whole list of TaskInstanceStatus objects in one request under TaskInstances,
         * below the _2018 base. It is the only write builder here whose reply is parsed as
         * TaskInstancesResponse rather than ServiceResponse.
         */
        @Override
        public IWebService<TaskInstancesResponse> putTaskInstances(PatientContext patientContext, List<TaskInstanceStatus> taskInstances) {
            IWebService<TaskInstancesResponse> service = new WebService<TaskInstancesResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/puttaskinstances");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TaskInstancesResponse.class, patientContext));
            service.addParameter("TaskInstances", taskInstances);

            return service;
        }

        /**
         * Marks one change as viewed. The keys differ from the argument names: changeId goes as
         * ChangeID and changeDate as ChangeDAT. The key strings, not the Java names, are what the
         * request carries, and changeDate is passed as text without parsing.
         */
        @Override
        public IWebService<ServiceResponse> putViewedToDoChange(PatientContext patientContext, String changeId, String changeDate) {
            IWebService<ServiceResponse> service = new WebService<ServiceResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2017");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/putviewedtodochange");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("ChangeID", changeId);
            service.addParameter("ChangeDAT", changeDate);

            return service;
        }

        /**
         * Uses the same TaskInstances key as putTaskInstances, but carries TaskInstanceItem
         * objects, targets logtaskinstances and parses only a ServiceResponse. The two lists go to
         * different endpoints and are not interchangeable.
         */
        @Override
        public IWebService<ServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceItem> taskInstanceItems) {
            IWebService<ServiceResponse> service = new WebService<ServiceResponse>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/logtaskinstances");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("TaskInstances", taskInstanceItems);

            return service;
        }

        /**
         * Fetches notification settings and adds no parameters. It still uses JSON request
         * processing, unlike getPersonalizedGroups and getPatientCreatedTasks, which also send
         * nothing but use the Get format.
         */
        @Override
        public IWebService<NotificationSettingsResponse> getNotificationSettings(PatientContext patientContext) {
            IWebService<NotificationSettingsResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/getnotificationsettings");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    NotificationSettingsResponse.class, patientContext));

            return service;
        }

        /**
         * Writes all notification choices in one request. The two booleans become
         * ReceiveTaskReminders and UseDailyDigest, dailyDigestTime goes as DailyDigestTimeUTC, and
         * the NotificationSetting object goes under Setting. dailyDigestTime is a String passed on
         * without parsing or conversion, so any time-zone handling is up to the caller.
         */
        @Override
        public IWebService<ServiceResponse> putNotificationSettings(PatientContext patientContext, boolean wantsTaskReminders,
                                                                    boolean wantsDailyDigest, String dailyDigestTime,
                                                                    NotificationSetting settings) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/putnotificationsettings");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("ReceiveTaskReminders", wantsTaskReminders);
            service.addParameter("UseDailyDigest", wantsDailyDigest);
            service.addParameter("DailyDigestTimeUTC", dailyDigestTime);
            service.addParameter("Setting", settings);

            return service;
        }

        /**
         * Reads the patient's personalized groups using the Get request format and no parameters.
         * The reply is parsed into PersonalizedGroupsResponse.
         */
        @Override
        public IWebService<PersonalizedGroupsResponse> getPersonalizedGroups(PatientContext patientContext) {
            IWebService<PersonalizedGroupsResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2017");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/getpersonalizedgroups");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    PersonalizedGroupsResponse.class, patientContext));

            return service;
        }

        /**
         * Sets a time for one group, with groupId sent as GroupID and personalizedTime as
         * PersonalizedTimeInSeconds. The value is a String handed on as given; nothing here
         * converts it or checks that it holds a number.
         */
        @Override
        public IWebService<ServiceResponse> putPersonalizedTime(PatientContext patientContext, String groupId, String personalizedTime) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2017");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/putpersonalizedtime");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("GroupID", groupId);
            service.addParameter("PersonalizedTimeInSeconds", personalizedTime);

            return service;
        }

        /**
         * Sends one boolean as AlertWhenTimeZoneDiffers. Both true and false go out, so the same
         * call turns the alert on or off.
         */
        @Override
        public IWebService<ServiceResponse> putTimeZoneAlertSetting(PatientContext patientContext, boolean wantsTimeZoneAlert) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/puttimezonealertsetting");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("AlertWhenTimeZoneDiffers", wantsTimeZoneAlert);

            return service;
        }

        /**
         * Stores the chosen time zone by its title string under TimeZoneTitle. Nothing here checks
         * the title against what getTimeZoneList returns.
         */
        @Override
        public IWebService<ServiceResponse> putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneTitle) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/putnotificationtimezonesetting");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("TimeZoneTitle", timeZoneTitle);

            return service;
        }

        /**
         * Fetches the time zone list below the _2018 base, with no parameters and JSON request
         * processing. The reply is parsed into TimeZoneListResponse.
         */
        @Override
        public IWebService<TimeZoneListResponse> getTimeZoneList(PatientContext patientContext) {
            IWebService<TimeZoneListResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if(patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2018");
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex)patientContext.getPatient()).getIndex() + "/gettimezonelist");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TimeZoneListResponse.class, patientContext));

            return service;
        }

        /**
         * First of the three patient-created task builders, all below the _2019 base. This one
         * reads with the Get format and no parameters. Endpoint names in this group are mixed
         * case, and appendEncodedPath keeps the case exactly as written.
         */
        @Override
        public IWebService<PatientCreatedTasksResponse> getPatientCreatedTasks(PatientContext patientContext) {
            IWebService<PatientCreatedTasksResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2019");
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/getPatientCreatedTasks");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    PatientCreatedTasksResponse.class, patientContext));

            return service;
        }

        /**
         * Sends the whole PatientCreatedTask under Task. submitPatientCreatedTask uses the same
         * key and type, so only the endpoint name separates discontinuing a task from submitting
         * one.
         */
        @Override
        public IWebService<ServiceResponse> discontinuePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2019");
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/discontinuePatientCreatedTask");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("Task", task);

            return service;
        }

        /**
         * Same shape as discontinuePatientCreatedTask. The task object goes to addParameter as is,
         * and turning it into the request body is left to the JSON request processor.
         */
        @Override
        public IWebService<ServiceResponse> submitPatientCreatedTask(PatientContext patientContext, PatientCreatedTask task) {
            IWebService<ServiceResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2019");
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/submitPatientCreatedTask");
            }

            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ServiceResponse.class, patientContext));
            service.addParameter("Task", task);

            return service;
        }

        /**
         * Requests data from GetProgressData below the _2019 base, with clientDate passed as a
         * String without parsing. The weeks-to-days step is plain int math: numWeeks 4 sends Days
         * 28 and 0 sends 0. Any value above 306783378 overflows int and wraps to a negative count.
         */
        @Override
        public IWebService<ProgressDataResponse> getProgressData(PatientContext patientContext, int numWeeks, String clientDate) {
            IWebService<ProgressDataResponse> service = new WebService<>();
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null && patientContext.getPatient() != null) {
                baseUrl = patientContext.getPatient().getUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            urlBuilder.encodedPath(baseUrl + "_2019");
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlBuilder.appendEncodedPath(((IPEPatientIndex) patientContext.getPatient()).getIndex() + "/GetProgressData");
            }
            service.setUrl(urlBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", patientContext.getUser().getLocale());
            service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceId());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProgressDataResponse.class, patientContext));
            // The server counts the range in days, so the weeks are sent as their days.
            service.addParameter("Days", numWeeks * 7);
            service.addParameter("ClientDate", clientDate);

            return service;
        }
    }
}
