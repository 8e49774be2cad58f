/*
 * Gson target of the user event call; its one note becomes a row only when it is not blank.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of an event the patient added to the schedule.
 */
public class UserEventDetailsResponse {

    @SerializedName("Note")
    private String note;

    public String getNote() {
        return note;
    }
}
