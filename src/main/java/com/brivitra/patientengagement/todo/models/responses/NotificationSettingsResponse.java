/*
 * Holds the reminder preferences Gson reads from the server: whether reminders are on, whether a
 * daily digest is used and at what time, one on/off setting per task type, and the time zone
 * reminders use along with whether to alert when it differs.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * How and when the patient is reminded of tasks.
 */
public class NotificationSettingsResponse {
    @SerializedName("ReceiveTaskReminders")
    private boolean receiveTaskReminders;
    @SerializedName("UseDailyDigest")
    private boolean useDailyDigest;
    @SerializedName("DailyDigestTimeUTC")
    private String dailyDigestTimeUtc;
    @SerializedName("Settings")
    private List<NotificationSetting> settings = new ArrayList<>();
    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean alertWhenTimeZoneDiffers;
    @SerializedName("TimeZoneTitle")
    private String timeZoneTitle;

    public boolean isReceiveTaskReminders() {
        return receiveTaskReminders;
    }

    public boolean isUseDailyDigest() {
        return useDailyDigest;
    }

    public String getDailyDigestTimeUtc() {
        return dailyDigestTimeUtc;
    }

    /**
     * One setting per task type.
     */
    public List<NotificationSetting> getSettings() {
        return settings;
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return alertWhenTimeZoneDiffers;
    }

    /**
     * The time zone reminders are sent in, one of the time zone list's titles.
     */
    public String getTimeZoneTitle() {
        return timeZoneTitle;
    }
}
