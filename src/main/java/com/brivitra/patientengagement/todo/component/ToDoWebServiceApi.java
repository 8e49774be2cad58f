package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstanceStatus;
import com.brivitra.patientengagement.todo.models.TaskInstanceItem;
import com.brivitra.patientengagement.todo.models.responses.NotificationSettingsResponse;
import com.brivitra.patientengagement.todo.models.responses.PatientCreatedTasksResponse;
import com.brivitra.patientengagement.todo.models.responses.PersonalizedGroupsResponse;
import com.brivitra.patientengagement.todo.models.responses.ProgressDataResponse;
import com.brivitra.patientengagement.todo.models.responses.ServiceResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskChangesResponse;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.responses.TimeZoneListResponse;
import com.brivitra.patientengagement.todo.models.responses.ToDoEventsResponse;

import java.util.List;

/**
 * The to-do web calls. Each returns the call set up; execute() sends it.
 */
public interface ToDoWebServiceApi {
    IWebService<ToDoEventsResponse> getToDoEvents(PatientContext patientContext, List<String> eventTypes);

    IWebService<TaskChangesResponse> getToDoChanges(PatientContext patientContext, int pageSize, int timeRangeDays);

    IWebService<ServiceResponse> putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int taskStatus, int educationPointsStatus);

    IWebService<TaskInstancesResponse> putTaskInstances(PatientContext patientContext, List<TaskInstanceStatus> taskInstances);

    IWebService<ServiceResponse> putViewedToDoChange(PatientContext patientContext, String changeId, String changeDate);

    IWebService<ServiceResponse> logTaskInstances(PatientContext patientContext, List<TaskInstanceItem> taskInstanceItems);

    IWebService<NotificationSettingsResponse> getNotificationSettings(PatientContext patientContext);

    IWebService<ServiceResponse> putNotificationSettings(PatientContext patientContext, boolean wantsTaskReminders, boolean wantsDailyDigest, String dailyDigestTime, NotificationSetting settings);

    IWebService<PersonalizedGroupsResponse> getPersonalizedGroups(PatientContext patientContext);

    IWebService<ServiceResponse> putPersonalizedTime(PatientContext patientContext, String groupId, String personalizedTime);

    IWebService<ServiceResponse> putTimeZoneAlertSetting(PatientContext patientContext, boolean wantsTimeZoneAlert);

    IWebService<ServiceResponse> putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneTitle);

    IWebService<TimeZoneListResponse> getTimeZoneList(PatientContext patientContext);

    IWebService<PatientCreatedTasksResponse> getPatientCreatedTasks(PatientContext patientContext);

    IWebService<ServiceResponse> discontinuePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

    IWebService<ServiceResponse> submitPatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

    IWebService<ProgressDataResponse> getProgressData(PatientContext patientContext, int numWeeks, String clientDate);
}
