/*
 * Holds the Changes list Gson reads, each entry with an id, a change timestamp kept as text and a
 * description; the list starts empty when the response has none.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes to the patient's tasks that the patient has not seen yet, newest first.
 */
public class TaskChangesResponse {

    public static class Change {
        @SerializedName("ChangeID")
        private String changeId;
        /**
         * Kept as a string so it can be sent back exactly as received instead of being reformatted
         * from a Date.
         */
        @SerializedName("ChangeDAT")
        private String changeDat;
        @SerializedName("Description")
        private String description;

        public String getChangeId() {
            return changeId;
        }

        /**
         * When the change was made, in the form putViewedToDoChange sends back.
         */
        public String getChangeDat() {
            return changeDat;
        }

        public String getDescription() {
            return description;
        }
    }

    @SerializedName("Changes")
    private List<Change> changes = new ArrayList<>();

    public List<Change> getChanges() {
        return changes;
    }
}
