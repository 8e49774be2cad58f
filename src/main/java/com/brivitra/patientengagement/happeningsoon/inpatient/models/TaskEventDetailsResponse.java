/*
 * Gson target of the task detail call; EventDetailFragment shows the description and performed-by
 * rows and drops a blank one.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of a care task during the stay.
 */
public class TaskEventDetailsResponse {

    @SerializedName("Description")
    private String description;

    @SerializedName("PerformedBy")
    private String performedBy;

    public String getDescription() {
        return description;
    }

    public String getPerformedBy() {
        return performedBy;
    }
}
