/*
 * Holds the questionnaire state Gson reads from the server's ReasonForVisit and Status fields, and
 * turns that status into what the screens show by folding in whether the appointment is over.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The questionnaire part of an e-visit appointment.
 */
public class EVisit {
    public enum EVisitStatus {
        NOT_SUBMITTED,
        SUBMITTED,
        UNDER_REVIEW,
        NEW_MESSAGE,
        READ_MESSAGE,
        DELETED_RESPONSE
    }

    @SerializedName("ReasonForVisit")
    private String reasonForVisit;
    @SerializedName("Status")
    private EVisitStatus status;

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    /**
     * The e-visit's status (not submitted when the server sends none); once its appointment is
     * completed, an e-visit not marked as sent in counts as submitted.
     */
    public EVisitStatus getEVisitStatus(boolean appointmentCompleted) {
        EVisitStatus current = status == null ? EVisitStatus.NOT_SUBMITTED : status;
        // Example: for a completed appointment, a status that came back null or NOT_SUBMITTED
        // reports SUBMITTED, while UNDER_REVIEW stays UNDER_REVIEW either way.
        return appointmentCompleted && current == EVisitStatus.NOT_SUBMITTED ? EVisitStatus.SUBMITTED : current;
    }
}
