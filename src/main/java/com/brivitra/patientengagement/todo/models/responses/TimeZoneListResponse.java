/*
 * Wraps the TimeZones list of titles as plain strings; it starts empty, so a response without it
 * still yields a list.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of the time zones reminders can be sent in.
 */
public class TimeZoneListResponse {
    @SerializedName("TimeZones")
    private List<String> timeZones = new ArrayList<>();

    public List<String> getTimeZones() {
        return timeZones;
    }
}
