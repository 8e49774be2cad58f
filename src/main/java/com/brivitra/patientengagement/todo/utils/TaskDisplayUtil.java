/*
 * Turns to-do model objects (appointments, health advisories, task instances, medication groups,
 * reminder groups and patient-created tasks) into display strings, color resources and tinted
 * drawables. It also answers feature-access questions from a PatientContext. Most access checks
 * route through one private helper that picks either the selected patient or the user.
 * getTaskTitle dispatches by runtime type to the appointment, e-visit and medication formatters,
 * and the nested formatter classes are reused by other methods here. The date helpers work in
 * pairs: writeDate and readDate must be called at matching positions on a Parcel, and
 * adjustDateForGroup, getTimeFormat and the zoned-time helpers work together on times of day.
 */
package com.brivitra.patientengagement.todo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.util.MutableInt;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.adapters.TaskAdapter;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.HealthAdvisoryGroup;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.MedsGroupTask;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PatientFriendlyName;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneOffset;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TaskDisplayUtil {
    public static void launchMyChartRef(Context context) {
        // Looks up the component API registered under ComponentAPIKey.MyChartRef and asks it to
        // open its settings screen with the given context.
        IMyChartRefComponentAPI browserAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI.class);
        browserAPI.openSettings(context);
    }

    /**
     * When the context has a selected patient, access comes from that patient, and a null patient
     * yields false. With no selected patient, the check falls back to the user's permission for
     * the same key.
     */
    private static boolean isEnabledForPatient(PatientContext patientContext, String feature) {
        if (patientContext.hasPatient()) {
            IPEPatient ipePatient = patientContext.getPatient();
            return ipePatient != null && ipePatient.checkAccess(feature);
        } else {
            return patientContext.getUser().checkPermission(feature);
        }
    }

    /**
     * Each wrapper below passes one fixed key string, exactly as written, to isEnabledForPatient,
     * so they all share its patient-or-user rule.
     */
    public static boolean isAppointmentReviewEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "APPTREVIEW");
    }

    public static boolean isHealthRemindersEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "HEALTHREMINDERS");
    }

    public static boolean isHealthReminderScheduleEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "HEALTHREMINDERSCHEDULE");
    }

    public static boolean isMakeAppointmentEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "MAKEAPPT");
    }

    public static boolean isAssignedTasksActionEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "ASSIGNEDTASKSACTON");
    }

    public static boolean isAssignedTasksEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "ASSIGNEDTASKS");
    }

    public static boolean hasToDoAccessSecurity(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "TODO");
    }

    /**
     * Checks the same "ASSIGNEDTASKS" key as isAssignedTasksEnabled, so both give the same answer
     * for a given context.
     */
    public static boolean isAssignedTasksAvailable(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "ASSIGNEDTASKS");
    }

    public static boolean isAssignedTasksPersonalizeTimeEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "ASSIGNEDTASKSPERSONALIZETIME");
    }

    /**
     * Unlike isEnabledForPatient, this reads the patient from the user rather than from the
     * context's selected patient. It never falls back to a user permission, and it returns false
     * for a null context or null user.
     */
    public static boolean isPersonalizeTimeAvailable(PatientContext patientContext) {
        if (patientContext != null && patientContext.getUser() != null) {
            IPEPatient patient = patientContext.getUser().getPatient();
            return patient != null && patient.checkAccess("ASSIGNEDTASKSPERSONALIZETIME");
        }
        return false;
    }

    public static boolean isMarkAsCompleteEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "HMMARKASCOMPLETE");
    }

    public static boolean isUpcomingOrdersEnabled(PatientContext patientContext) {
        return isEnabledForPatient(patientContext, "UPCOMING_ORDERS");
    }


    public static void showServerErrorToast(final Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            ToastUtil.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the runtime type of taskObject. Appointments go through getAppointmentTitle
     * and health advisories use their own name. MAR-type task instances use the medication display
     * name, while other task instances use the task name. Meds buckets use a fixed string and meds
     * groups supply their own title. Any other object, including null, yields an empty string.
     */
    public static String getTaskTitle(Object taskObject, Context context, PatientContext patientContext) {
        if (taskObject instanceof Appointment) {
            return getAppointmentTitle((Appointment) taskObject, context);
        } else if (taskObject instanceof HealthAdvisory) {
            return ((HealthAdvisory) taskObject).getName();
        } else if (taskObject instanceof TaskInstance) {
            TaskInstance task = (TaskInstance) taskObject;
            if (task.getTaskType() == Task.TaskType.MAR) {
                return MedicationNameFormatter.getMedicationDisplayName(task.getTask().getMedication(), context, patientContext);
            }
            return task.getTask().getName();
        } else if (taskObject instanceof MedsBucketTask) {
            return context.getString(R.string.wp_todo_medscoach_medsbucket_title);
        } else if (taskObject instanceof MedsGroupTask) {
            return ((MedsGroupTask) taskObject).getTitle(context);
        }
        return "";
    }

    public static String getAppointmentTitle(Appointment appointment, Context context) {
        // E-visits are titled separately. Otherwise a non-blank title wins, and a blank title is
        // built from the component appointments, with blank component titles replaced by the
        // default visit string.
        if (appointment.isEVisit()) {
            return getEVisitTitle(appointment, context);
        }
        String title = appointment.getTitle();
        if (StringUtils.isBlank(title)) {
            int count = appointment.getComponentCount();
            if (count > 0) {
                // Assumes the component list holds at least getComponentCount entries, since index
                // 0, and index 1 for two components, are read directly.
                ArrayList<Appointment> components = appointment.getComponentAppointments();
                String firstTitle = components.get(0).getTitle();
                if (StringUtils.isBlank(firstTitle)) {
                    firstTitle = context.getString(R.string.wp_todo_default_visit_string);
                }
                if (count == 1) {
                    return firstTitle;
                }
                if (count == 2) {
                    String secondTitle = components.get(1).getTitle();
                    if (StringUtils.isBlank(secondTitle)) {
                        secondTitle = context.getString(R.string.wp_todo_default_visit_string);
                    }
                    return context.getString(R.string.wp_todo_appointment_panel_visit_title_two_component_appointments, firstTitle, secondTitle);
                }
                // Example: count 3 with a first component titled "Lab" formats the more-than-two
                // string with "Lab" and "2", that is, the first title plus the number of other
                // components.
                return context.getString(R.string.wp_todo_appointment_panel_visit_title_more_than_two_component_appointments, firstTitle, Integer.toString(count - 1));
            } else {
                // No title and no components gives the default visit string.
                title = context.getString(R.string.wp_todo_default_visit_string);
            }
        }
        return title;
    }

    /**
     * Builds the title from the organization's custom e-visit name, or the default string when
     * there is no organization, plus the reason for visit.
     */
    private static String getEVisitTitle(Appointment appointment, Context context) {
        String title;
        EVisit eVisit = appointment.getEVisit();
        String reason = eVisit.getReasonForVisit();
        IPEOrganization organization = ContextProvider.getInstance().getOrganizationContext().getOrganization();
        String eVisitName;
        if (organization != null) {
            eVisitName = organization.getCustomString(context, IPEOrganization.OrganizationCustomString.EVisitName);
        } else {
            eVisitName = context.getString(R.string.wp_futureappointment_evisit_name);
        }
        // The status lookup is told whether the appointment is COMPLETED. NEW_MESSAGE gets the
        // unread-response wording, the four submitted-style statuses share one wording, and every
        // other status falls to the not-submitted wording.
        switch (eVisit.getEVisitStatus(appointment.getStatus() == Appointment.AppointmentStatus.COMPLETED)) {
            case NEW_MESSAGE:
                title = context.getString(R.string.wp_todo_evisit_unread_response, eVisitName, reason);
                break;
            case SUBMITTED:
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                title = context.getString(R.string.wp_todo_evisit_submitted, eVisitName, reason);
                break;
            default:
                title = context.getString(R.string.wp_todo_evisit_not_submitted, eVisitName, reason);
                break;
        }
        return title;
    }

    public static String getTitleForGroupItem(HealthAdvisoryGroup.HealthAdvisoryGroupItem item, Context context, PatientContext patientContext) {
        // Group items are titled exactly like top-level tasks; only the wrapped item is unwrapped
        // and passed on.
        return getTaskTitle(item.getItem(), context, patientContext);
    }

    /**
     * Sets up the status text and color used to display the specified health advisory.
     * Clears the contents of the time and detail StringBuilders and sets the text via them.
     *
     * @param healthAdvisory HealthAdvisory
     * @param context        context used to get the strings
     * @param time           [out] StringBuilder for the status text
     * @param detail         [out] StringBuilder for the date text used within the status text
     * @param color          [out] MutableInt for the color to set, this value will be set to the resource ID for the color
     * @param status         [out] StringBuilder that is cleared when the health advisory has a submission
     */
    public static void formatHealthAdvisoryStatus(HealthAdvisory healthAdvisory, Context context, StringBuilder time, StringBuilder detail, MutableInt color, StringBuilder status) {
        // Make sure the StringBuilder objects are empty
        time.setLength(0);
        // Only time and detail are cleared here. status is cleared only in the submitted branch,
        // and color is left untouched in the submitted and default paths, so the caller's preset
        // value survives there.
        detail.setLength(0);

        // Precedence is three-way: a submitted submission beats everything, then a non-blank
        // throttle status for DUE or OVERDUE, then the per-status switch below.
        String throttleStatus = healthAdvisory.getThrottleStatus();
        HealthAdvisory.HealthAdvisoryStatus healthAdvisoryStatus = healthAdvisory.getStatus();

        if (healthAdvisory.getSubmission() != null && healthAdvisory.getSubmission().isSubmitted()) {
            status.setLength(0);
            // detail is filled first because it is both an output and the argument to the "last
            // submitted" string. If the formatted date is blank, time stays empty.
            detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getSubmission().getSubmittedDate()));

            if (!StringUtils.isBlank(detail)) {
                time.append(context.getString(R.string.wp_todo_healthAdvisory_last_submitted, detail));
            } else {
                time.setLength(0);
            }
        } else if (!StringUtils.isBlank(throttleStatus) && (healthAdvisoryStatus == HealthAdvisory.HealthAdvisoryStatus.OVERDUE || healthAdvisoryStatus == HealthAdvisory.HealthAdvisoryStatus.DUE)) {
            time.append(healthAdvisory.getThrottleStatus());

            // A throttle status reading "<blank>" in any letter case counts as no text: time is
            // emptied, but the DUE or OVERDUE color is still set below.
            if (time.toString().equalsIgnoreCase("<blank>"))
                time.setLength(0);

            if (healthAdvisoryStatus == HealthAdvisory.HealthAdvisoryStatus.OVERDUE) {
                color.value = R.color.wp_HealthAdvisory_Overdue;
            } else {
                color.value = R.color.wp_HealthAdvisory_Due;
            }
        } else {
            // Each case sets the color resource and fills detail from the date that fits the
            // status (due date, postponed-until date or last-done date). It picks the dated
            // wording when detail is non-blank, else the undated one. Example: OVERDUE with a due
            // date formats "overdue since" with that date; with no usable date it falls back to
            // plain "overdue".
            switch (healthAdvisoryStatus) {
                case OVERDUE:
                    color.value = R.color.wp_HealthAdvisory_Overdue;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getDueDate()));

                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_overdue));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_overdue_since, detail));
                    }
                    break;

                case DUE:
                    color.value = R.color.wp_HealthAdvisory_Due;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getDueDate()));

                    // DUE is the only dated case with no undated fallback, so a blank date leaves
                    // time empty.
                    if (!StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_due_since, detail));
                    }
                    break;

                case DUE_SOON:
                    color.value = R.color.wp_HealthAdvisory_DueSoon;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getDueDate()));

                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_due_soon));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_due_on, detail));
                    }
                    break;

                case POSTPONED:
                    color.value = R.color.wp_HealthAdvisory_Postponed;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getPostponedUntilDate()));

                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_postponed));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_postponed_until, detail));
                    }
                    break;

                case NOT_DUE:
                    color.value = R.color.wp_HealthAdvisory_NotDue;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getDueDate()));
                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_not_due_until, detail));
                    }
                    break;

                case ADDRESSED:
                    color.value = R.color.wp_HealthAdvisory_Addressed;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getLastDoneDate()));

                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_addressed));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_addressed_on, detail));
                    }
                    break;

                case COMPLETED:
                    color.value = R.color.wp_HealthAdvisory_Completed;
                    detail.append(DateUtil.formatDateMedium(context, healthAdvisory.getLastDoneDate()));

                    if (StringUtils.isBlank(detail)) {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_completed));
                    } else {
                        time.append(context.getString(R.string.wp_todo_healthAdvisory_completed_on, detail));
                    }
                    break;

                // Excluded and aged-out advisories share the never-due color but reuse the undated
                // not-due wording, and detail stays empty.
                case EXCLUDED:
                case AGED_OUT:
                    color.value = R.color.wp_HealthAdvisory_NeverDue;
                    time.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                    break;

                default:
                    // Unlisted statuses keep the caller's color and show the advisory's own status
                    // text when it is not blank.
                    if (!StringUtils.isBlank(healthAdvisory.getStatusText())) {
                        time.append(healthAdvisory.getStatusText());
                    }
                    break;
            }
        }
    }

    public static String getHealthAdvisoryLastDoneText(HealthAdvisory healthAdvisory, Context context) {
        String lastDoneText = "";
        HealthAdvisory.HealthAdvisoryStatus healthAdvisoryStatus = healthAdvisory.getStatus();
        // Returns a "last done on" line only when a last-done date exists and the status is
        // neither ADDRESSED nor COMPLETED, because those two statuses already show the last-done
        // date in formatHealthAdvisoryStatus. Otherwise the result is an empty string.
        if (healthAdvisory.getLastDoneDate() != null && healthAdvisoryStatus != HealthAdvisory.HealthAdvisoryStatus.ADDRESSED && healthAdvisoryStatus != HealthAdvisory.HealthAdvisoryStatus.COMPLETED) {

            lastDoneText = context.getString(R.string.wp_todo_healthAdvisory_last_done_on, DateUtil.formatDateWithType(context, healthAdvisory.getLastDoneDate(), DateUtil.DateFormatType.MEDIUM));
        }
        return lastDoneText;
    }

    static String getTimeZoneName(Appointment appointment, Date scheduledDate) {
        TimeZone timeZone;
        // Uses the device default zone when the appointment shows local time, else the
        // appointment's zone, falling back to the default when that is null.
        if (appointment.isShowAsLocalTime()) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = appointment.getTimeZone();
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // The daylight name is used only when the zone observes daylight time and scheduledDate
        // falls inside it. The short form is rendered in the LocaleUtil locale.
        return timeZone.getDisplayName(timeZone.useDaylightTime() && timeZone.inDaylightTime(scheduledDate), TimeZone.SHORT, LocaleUtil.getMyChartLocale());
    }

    public static class AppointmentFormatter {
        public static CharSequence getTimeDisplay(Context context, Appointment appointment) {
            Pair<String, String> timeDisplay = getTimeDisplayPair(context, appointment);
            // Returns the time text only when getTimeDisplayPair produced no zone name. When a
            // zone name is present it returns null, so a caller wanting both parts uses the pair
            // instead.
            if (timeDisplay.second.length() == 0) {
                return timeDisplay.first; // no time zone to display
            } else {
                return null;
            }
        }

        public static Pair<String, String> getTimeDisplayPair(Context context, Appointment appointment) {
            String displayTime = "";
            String timeZoneName = "";
            // The checks run in a fixed order: an on-demand e-visit shows the on-demand text, and
            // an appointment with both time and date to be determined shows the single TBD string.
            // Only scheduled appointments get a formatted time. The pair holds the time first and
            // the zone name, or an empty string, second.
            if (appointment.isOnDemand()) {
                displayTime = context.getString(R.string.wp_futureappointment_time_ondemand);
            } else if (appointment.isEVisit()) {
                String evisitName;
                IPEOrganization organization = ContextProvider.getInstance().getOrganizationContext().getOrganization();
                if (organization != null) {
                    evisitName = organization.getCustomString(context, IPEOrganization.OrganizationCustomString.EVisitName);
                } else {
                    evisitName = context.getString(R.string.wp_futureappointment_evisit_name);
                }
                displayTime = context.getString(R.string.wp_futureappointment_time_evisit, evisitName);
            } else if (appointment.isTimeToBeDetermined()) {
                displayTime = context.getString(R.string.wp_futureappointment_time_tbd);
            } else if (appointment.isDateToBeDetermined()) {
                displayTime = context.getString(R.string.wp_futureappointment_time_tbd);
            } else {
                Date scheduledDate = appointment.getDate();
                TimeZone appointmentTimeZone = appointment.getTimeZone();
                // With no appointment zone, the time is formatted in the device default and no
                // zone name is returned.
                if (appointmentTimeZone != null) {
                    TimeZone displayTimeZone;
                    if (appointment.isShowAsLocalTime()) {
                        // if ShowAsLocalTime is true the display time zone should be device's time zone
                        displayTimeZone = TimeZone.getDefault();
                    } else {
                        displayTimeZone = appointmentTimeZone;
                    }
                    displayTime = DateUtil.formatDateInZone(context, scheduledDate, DateUtil.DateFormatType.TIME, displayTimeZone);
                    // The zone name is added only when the appointment's own zone differs from the
                    // device default, even when showing local time. Example: an appointment in
                    // another zone with ShowAsLocalTime set is formatted in device time and,
                    // through getTimeZoneName, labelled with the device zone name.
                    if (!TimeZone.getDefault().equals(appointmentTimeZone)) {
                        timeZoneName = getTimeZoneName(appointment, scheduledDate);
                    }
                } else {
                    displayTime = DateUtil.formatDateWithType(context, scheduledDate, DateUtil.DateFormatType.TIME);
                }
            }
            return new Pair<>(displayTime, timeZoneName);
        }

        public static String getProviderOrLocation(PatientContext patientContext, Appointment appointment) {
            // A null appointment gives null.
            if (appointment == null) {
                return null;
            }

            String result;
            // With no components, the provider name comes first. The department name is used only
            // when panel appointments are not enabled; otherwise the result is null. Appointments
            // with components always use the panel description.
            if (appointment.getComponentCount() == 0) {
                if (appointment.getProvider() != null && appointment.getProvider().getName() != null) {
                    result = appointment.getProvider().getName(); //provider name
                } else if (!isPanelAppointmentsEnabled(patientContext) && appointment.getDepartment() != null) {
                    result = appointment.getDepartment().getName(); //location name
                } else {
                    result = null;
                }
            } else {
                result = appointment.getPanelDescription();
            }
            return result;
        }

        public static boolean isPanelAppointmentsEnabled(PatientContext patientContext) {
            // True only when the context and its organization are present and the organization
            // supports PANEL_APPOINTMENTS.
            return patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().supportsFeature(SupportedFeature.PANEL_APPOINTMENTS);
        }
    }

    public static class MedicationNameFormatter {
        public static String getMedicationDisplayName(Medication medicationItem, Context context, PatientContext patientContext) {
            String freindlyName = "";
            // Resolution order: the first friendly name when the organization supports
            // PATIENT_FRIENDLY_NAME, then the medication name, then the full name. A blank
            // friendly name, or the null returned for an empty list, falls through to the next
            // choice.
            if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().supportsFeature(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                freindlyName = getFriendlyName(medicationItem.getFriendlyNames(), 0, context);
            }
            if (StringUtils.isBlank(freindlyName)) {
                freindlyName = medicationItem.getName();
                if (StringUtils.isBlank(freindlyName)) {
                    freindlyName = medicationItem.getFullName();
                }
            }
            return freindlyName;
        }

        public static String getFriendlyName(ArrayList<PatientFriendlyName> friendlyNames, int index, Context context) {
            String name = null;
            // An index past the end of the list gives null.
            if (index < friendlyNames.size()) {
                PatientFriendlyName patientFriendlyName = friendlyNames.get(index);
                // Type "1" wraps the name in the common-name format string and type "2" in the
                // generic-name one; any other type returns the bare name.
                if (patientFriendlyName.getType().equals("1")) {
                    name = context.getString(R.string.wp_todo_meds_common_name, patientFriendlyName.getName());
                } else if (patientFriendlyName.getType().equals("2")) {
                    name = context.getString(R.string.wp_todo_meds_generic_name, patientFriendlyName.getName());
                } else {
                    name = patientFriendlyName.getName();
                }
            }
            return name;
        }

        public static String getGenericDisplayName(Medication medication, Context context, PatientContext patientContext) {
            String genericName = "";
            // Uses the second friendly name, at index 1. Returns an empty string when any input is
            // null or the feature is unsupported. It returns null when the feature is on but the
            // list has fewer than two entries.
            if (medication != null && context != null && patientContext != null && patientContext.getOrganization() != null
                    && patientContext.getOrganization().supportsFeature(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                genericName = getFriendlyName(medication.getFriendlyNames(), 1, context);
            }

            return genericName;
        }

        public static String getOrderInstructions(Medication medication, Context context) {
            String orderInstructions = "";
            // A null medication or blank instructions gives an empty string. Anticoagulant
            // medications have their instructions wrapped in a dedicated format string, and others
            // return the instructions as they are.
            if (medication != null && !StringUtils.isBlank(medication.getInstructions())) {
                if (medication.isAnticoagulant()) {
                    orderInstructions = context.getString(
                            R.string.wp_todo_meds_anticoag_order_instructions, medication.getInstructions()
                    );
                } else {
                    orderInstructions = medication.getInstructions();
                }
            }

            return orderInstructions;
        }
    }

    public static class TextJoiner {

        /**
         * Join multiple strings with specified separator
         *
         * @param texts     List of strings to join together
         * @param separator Separator between strings (defaults to " " if blank)
         */
        public static String joinWithSeparator(Collection<String> texts, String separator) {
            // A null or empty collection gives an empty string rather than a bare separator.
            if(texts == null || texts.isEmpty()) {
                return "";
            }

            String actualSeparator;
            if (StringUtils.isBlank(separator)) {
                actualSeparator = " ";
            } else {
                actualSeparator = separator;
            }

            StringBuilder joinedText = new StringBuilder();
            // The separator goes before every element except the first, so n elements get n-1
            // separators. Example: ["a","b","c"] with a blank separator becomes "a b c", and with
            // ", " becomes "a, b, c".
            boolean isFirst = true;
            for (String split : texts) {
                if (isFirst)
                    isFirst = false;
                else {
                    joinedText.append(actualSeparator);
                }
                joinedText.append(split);
            }
            return joinedText.toString();
        }
    }

    public static class DrawableTintHelper {
        /**
         * Tint the tinted layer if the passed in drawable is a LayerDrawable with more than one layer
         * that has such a layer. Otherwise simply tint the whole drawable
         *
         * @param drawable  The drawable to tint
         * @param tintColor The color to tint the drawable
         * @return The tinted drawable
         */
        public static Drawable tintDrawable(Drawable drawable, int tintColor) {
            LayerDrawable layerDrawable = null;
            Drawable tintedDrawable = drawable;

            // if we have a layer list replace its tinted layer drawable with the tinted drawable
            // else just tint the drawable
            if ((drawable instanceof LayerDrawable) && ((LayerDrawable) drawable).getNumberOfLayers() > 1) {
                // Layer-only tinting applies only when the layer list has more than one layer and
                // one of them has the wp_drawable_tintedlayer id. A single-layer list, or one
                // lacking that id, is tinted whole.
                Drawable drawableByLayerId = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                if (drawableByLayerId != null) {
                    layerDrawable = (LayerDrawable) drawable;
                    tintedDrawable = drawableByLayerId;
                }
            }

            // DrawableCompat.wrap may return a different object, and mutate gives it its own state
            // so the tint does not spread to other drawables built from the same resource.
            tintedDrawable = DrawableCompat.wrap(tintedDrawable);
            tintedDrawable.mutate();

            DrawableCompat.setTint(tintedDrawable, tintColor);

            // The wrapped, tinted layer is put back into the layer list by id, and the layer list
            // rather than the inner layer is returned, so the caller keeps the full composite.
            if (layerDrawable != null) {
                layerDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, tintedDrawable);
                tintedDrawable = layerDrawable;
            }

            return tintedDrawable;
        }
    }

    public static void writeDate(Parcel parcel, Date date) {
        // Writes exactly one long per date, with -1 standing for null. readDate must read at the
        // same position in the parcel to restore it.
        if (date != null) {
            parcel.writeLong(date.getTime());
        } else {
            parcel.writeLong(-1);
        }
    }

    public static Date readDate(Parcel parcel) {
        long dateLong = parcel.readLong();
        // Reverses writeDate: -1 becomes null, and any other value becomes a Date with those epoch
        // milliseconds.
        return dateLong != -1 ? new Date(dateLong) : null;
    }

    public static String getReminderGroupName(NotificationGroup notificationGroup, Context context) {
        String sectionTitle = "";
        // Compares the group id with each known GroupType id in turn and returns the matching
        // localized section title; ANYTIME maps to the by-end-of-day string. Unknown ids fall back
        // to the group's own name, and a null group gives an empty string.
        if (notificationGroup != null) {
            if (NotificationGroup.GroupType.MORNING.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_morning);
            } else if (NotificationGroup.GroupType.MIDDAY.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_midday);
            } else if (NotificationGroup.GroupType.AFTERNOON.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_afternoon);
            } else if (NotificationGroup.GroupType.EVENING.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_evening);
            } else if (NotificationGroup.GroupType.BEDTIME.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_bedtime);
            } else if (NotificationGroup.GroupType.AS_NEEDED.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_as_needed);
            } else if (NotificationGroup.GroupType.ANYTIME.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_byendofday);
            } else if (NotificationGroup.GroupType.OTHER.getId() == notificationGroup.getId()) {
                sectionTitle = context.getString(R.string.wp_todo_reminder_group_other);
            } else {
                sectionTitle = notificationGroup.getName();
            }
        }
        return sectionTitle;
    }

    public static String formatTime(Date time, boolean useTwentyFourHoursFormat) {
        // A null time gives null. Both branches format through getTimeFormat, which evaluates in
        // GMT, so the text is the Date's GMT time of day, not the device zone's.
        if (time == null) {
            return null;
        }
        if (useTwentyFourHoursFormat) {
            return TaskDisplayUtil.getTimeFormat(true).format(time);
        } else {
            return TaskDisplayUtil.getTimeFormat(false).format(time);
        }
    }

    public static Date adjustDateForGroup(Date startDate, NotificationGroup notificationGroup, TimeZoneOffset sourceZone, TimeZoneOffset destinationZone) {
        if (startDate == null) {
            //can't determine offset times from null date
            return null;
        }
        // The no-group path uses this difference directly. Example: a source offset of +3,600,000
        // ms and a destination offset of -18,000,000 ms give +21,600,000 ms, six hours added to
        // the start.
        long timeZoneAdjustMillis = sourceZone.getOffsetMillis() - destinationZone.getOffsetMillis();

        // A null group or group id 0 takes the plain offset path. Any other id replaces the
        // start's time of day with the group's time.
        if (notificationGroup != null && notificationGroup.getId() != 0) {
            //if the task has a group then we want to use that and we should ignore the start time.
            Date targetDate = new Date(startDate.getTime() + sourceZone.getOffsetMillis() - getDeviceZonedTime().getOffsetMillis());
            Date targetTime;
            // A personalized time, when set, overrides the group's default time.
            if (notificationGroup.getPersonalizedTime() != null) {
                targetTime = notificationGroup.getPersonalizedTime();
            } else {
                targetTime = notificationGroup.getDefaultTime();
            }
            Date startOfTime = DateUtil.parseServerDate("1840-12-31T00:00:00");
            // The group time is moved by the device zone's offset at this fixed reference date,
            // from createZonedTime, before its time of day is taken.
            Date shiftedTargetDate = new Date(targetTime.getTime() - createZonedTime(startOfTime).getOffsetMillis());
            //We add the group's time of day to the start of the target day
            targetDate = new Date(DateUtil.startOfDay(targetDate).getTime() + (shiftedTargetDate.getTime() - DateUtil.startOfDay(shiftedTargetDate).getTime() - destinationZone.getOffsetMillis() + getDeviceZonedTime().getOffsetMillis()));
            return targetDate;
        } else {
            //just offset the start date for this timezone.
            return new Date(startDate.getTime() + timeZoneAdjustMillis);
        }
    }

    /**
     * Get the visible TaskInstances from a recycler view. If a TaskGroup is visible in the recycler view, then this will include the
     * TaskInstances that the TaskGroup is associated with.
     *
     * @param forRecyclerView The recycler view to get the TaskInstances from.
     * @return The list of TaskInstances that are in the recycler view.
     */
    public static List<TaskInstance> getVisibleTaskInstances(RecyclerView forRecyclerView) {
        // Returns null, not an empty list, when the adapter is missing or is not a TaskAdapter.
        if (!(forRecyclerView.getAdapter() instanceof TaskAdapter)) {
            return null;
        }
        List<TaskInstance> visibleTaskInstances = new ArrayList<>();
        TaskAdapter taskAdapter = (TaskAdapter) forRecyclerView.getAdapter();
        int taskAdapterSize = taskAdapter.getItemCount();
        RecyclerView.ViewHolder viewHolder;
        for (int i = 0; i < taskAdapterSize; i++) {
            // findViewHolderForAdapterPosition gives null for positions with no laid-out view, so
            // off-screen items are skipped, and isFullyVisible drops partly clipped ones. Every
            // adapter position is still scanned, so the cost grows with the item count.
            viewHolder = forRecyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null && isFullyVisible(viewHolder.itemView, forRecyclerView)) {
                Object object = taskAdapter.getItem(i);
                if (object instanceof TaskInstance) {
                    visibleTaskInstances.add((TaskInstance) object);
                } else if (object instanceof MedsGroupTask) {
                    visibleTaskInstances.addAll(((TaskGroup) object).getTaskInstances());
                }
            }
        }
        return visibleTaskInstances;
    }

    /**
     * Determines if a view is completely visible in a VERTICAL scrolling list.
     *
     * @param view The view to check if it is completely visible.
     * @param list The list that contains the view.
     * @return If the view is completely visible or not.
     */
    private static boolean isFullyVisible(View view, View list) {
        Rect actualPosition = new Rect();
        // getDrawingRect fills the list's visible area in the list's own coordinates, and getY
        // below is the item's top within its parent, the list.
        list.getDrawingRect(actualPosition);
        boolean fullView = false;
        /*
         Checks to see if the given view is currently visible and if the item's and list's heights
         aren't zero.
         */
        if (view.getVisibility() == View.VISIBLE && view.getHeight() != 0 && list.getHeight() != 0) {
            float viewPosition = view.getY();
            // viewHeight holds the bottom edge, not the height. Example: a list area from 0 to
            // 1000 with an item at y 950 and height 100 gives a bottom of 1050, past 1000, so the
            // item is not fully visible.
            float viewHeight = view.getHeight() + viewPosition;
            /*
             Here we check to see if ALL of the item's view is inside the drawing area of the list.
             */
            fullView = (actualPosition.top <= viewPosition && actualPosition.bottom >= viewHeight);
        }
        return fullView;
    }

    // Time of day format evaluated in GMT
    public static DateFormat getTimeFormat(final boolean use24Hour) {
        DateFormat dateFormat;
        String timeFormat;
        if (use24Hour) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "h:mm a";
        }
        // The pattern follows the flag, not the device setting, and a new formatter is built on
        // every call.
        dateFormat = new SimpleDateFormat(timeFormat, LocaleUtil.getMyChartLocale());

        // Pinning GMT makes a Date nine hours after the epoch format as "09:00" or "9:00 AM" on
        // every device, whatever the default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat;
    }

    public static DateFormat getLocalizedTimeFormat(Context context) {
        // Follows the device's 24-hour setting and leaves the formatter in the default zone,
        // unlike getTimeFormat, which takes a flag and uses GMT.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("HH:mm", LocaleUtil.getMyChartLocale());
        }
        return new SimpleDateFormat("h:mm a", LocaleUtil.getMyChartLocale());
    }

    /**
     * The TimeZoneOffset of now in the default timezone on the device
     *
     * @return A TimeZoneOffset for the device's default time zone
     */
    public static TimeZoneOffset getDeviceZonedTime() {
        // Built from the default zone id alone. createZonedTime passes an explicit date, which
        // adjustDateForGroup uses for the offset at its reference date.
        return new TimeZoneOffset(TimeZone.getDefault().getID());
    }

    /**
     * Create a TimeZoneOffset of the time passed in the assumed timezone (TimeZone.getDefault())
     *
     * @param time The date for which the offset is created
     * @return A TimeZoneOffset for the device's default time zone at the given date
     */
    protected static TimeZoneOffset createZonedTime(Date time) {
        return new TimeZoneOffset(TimeZone.getDefault().getID(), time);
    }


    /**
     * Gives the time object of the given number of seconds
     *
     * @param secondsAfterMidnight Number of seconds after midnight to formulate the time object
     * @return A Date object for the current day with the hour and minute taken from the given number of seconds
     */
    public static Date getTimeFromSeconds(int secondsAfterMidnight) {
        // Starts from the current date and time and overwrites only hour and minute. The current
        // second and millisecond are kept, and leftover seconds in the input are dropped.
        Calendar calendar = Calendar.getInstance();
        int hours = secondsAfterMidnight / 3600;
        secondsAfterMidnight = secondsAfterMidnight % 3600;
        // Example: 45296 gives 12 hours with 296 seconds left, which is 4 minutes, so the result
        // is today at 12:04.
        int minutes = secondsAfterMidnight / 60;
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static String getRecurrenceText(Context context, PatientCreatedTask patientCreatedTask) {

        // A task flagged as non-recurring gets the no-recurrence text, and one with no recurrence
        // object returns null. Checking the flag first decides which wins when both hold.
        if (patientCreatedTask.hasNoRecurrence()) {
            return context.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
        } else if(patientCreatedTask.getRecurrence() == null) {
            return null;
        }

        // Intervals divisible by seven are shown in weeks and others in days, with the count used
        // as both plural quantity and format argument. Example: 14 days gives the weeks plural
        // with 2, 10 days the days plural with 10, and 0 takes the weeks branch with 0.
        if (patientCreatedTask.getRecurrence().getIntervalDays() % 7 == 0) {
            return context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_weeks, patientCreatedTask.getRecurrence().getIntervalDays() / 7, patientCreatedTask.getRecurrence().getIntervalDays() / 7);
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_days, patientCreatedTask.getRecurrence().getIntervalDays(), patientCreatedTask.getRecurrence().getIntervalDays());
        }
    }

    /**
     * Checks the core wp_is_right_to_left resource.
     *
     * @param context Used to get the resources
     * @return boolean
     */
    public static boolean isRightToLeft(Context context) {
        // A null context or null resources gives false; otherwise the core module's
        // wp_is_right_to_left boolean decides.
        if (context == null || context.getResources() == null) {
            return false;
        }
        return context.getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left);
    }

    public static boolean isTaskTypeNotificationsEnabled(PatientContext patientContext) {
        // False for a null context or organization; otherwise the organization's
        // MYC3_TASK_TYPE_NOTIFICATIONS feature decides.
        if (patientContext != null && patientContext.getOrganization() != null) {
            return (patientContext.getOrganization().supportsFeature(SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS));
        }

        return false;
    }
}
