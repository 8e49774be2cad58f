/*
 * Wraps the server's Groups list of NotificationGroup objects; it starts empty, so a response
 * without Groups still returns a list.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's reminder groups with their default and chosen times.
 */
public class PersonalizedGroupsResponse {
    @SerializedName("Groups")
    private List<NotificationGroup> groups = new ArrayList<>();

    public List<NotificationGroup> getGroups() {
        return groups;
    }
}
