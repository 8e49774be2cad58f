/*
 * Carries one health reminder topic as Gson fills it from the server: the status enum, the
 * server's own texts, the due, postponed and last-done dates, and any patient submission. Nothing
 * changes the fields after parsing, and each getter hands back exactly what was sent, so a missing
 * value reads as null, or false for a boolean.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A health reminder topic (a screening, a vaccine...) with its status and dates.
 */
public class HealthAdvisory {
    /**
     * Gson matches the server's Status text to these constants by name.
     */
    public enum HealthAdvisoryStatus {
        OVERDUE,
        DUE,
        DUE_SOON,
        POSTPONED,
        NOT_DUE,
        ADDRESSED,
        COMPLETED,
        EXCLUDED,
        AGED_OUT
    }

    /**
     * What the patient sent in about the topic, such as a record of having had it done elsewhere.
     */
    public static class Submission {
        @SerializedName("Submitted")
        private boolean submitted;
        @SerializedName("SubmittedDate")
        private Date submittedDate;

        public boolean isSubmitted() {
            return submitted;
        }

        public Date getSubmittedDate() {
            return submittedDate;
        }
    }

    @SerializedName("Name")
    private String name;
    @SerializedName("Status")
    private HealthAdvisoryStatus status;
    @SerializedName("StatusText")
    private String statusText;
    /**
     * Kept as plain text and never parsed into the status enum.
     */
    @SerializedName("ThrottleStatus")
    private String throttleStatus;
    @SerializedName("DueDate")
    private Date dueDate;
    @SerializedName("PostponedUntilDate")
    private Date postponedUntilDate;
    @SerializedName("LastDoneDate")
    private Date lastDoneDate;
    /**
     * Null when the server sends no Submission object, so callers must check it before reading its
     * flag or date.
     */
    @SerializedName("Submission")
    private Submission submission;

    public String getName() {
        return name;
    }

    public HealthAdvisoryStatus getStatus() {
        return status;
    }

    /**
     * The server's own text for the status.
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * The server's text that replaces the due text of an overdue or due topic.
     */
    public String getThrottleStatus() {
        return throttleStatus;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Date getPostponedUntilDate() {
        return postponedUntilDate;
    }

    public Date getLastDoneDate() {
        return lastDoneDate;
    }

    public Submission getSubmission() {
        return submission;
    }
}
