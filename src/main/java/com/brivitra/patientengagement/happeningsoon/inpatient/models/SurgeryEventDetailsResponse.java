/*
 * Gson target of the surgery detail call; missing keys stay null. EventDetailFragment lists
 * procedure, surgeon, location and instructions in that order, one row for each value that is not
 * blank.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of a surgery or procedure during the stay.
 */
public class SurgeryEventDetailsResponse {

    @SerializedName("Procedure")
    private String procedure;

    @SerializedName("Surgeon")
    private String surgeon;

    @SerializedName("Location")
    private String location;

    @SerializedName("Instructions")
    private String instructions;

    public String getProcedure() {
        return procedure;
    }

    public String getSurgeon() {
        return surgeon;
    }

    public String getLocation() {
        return location;
    }

    public String getInstructions() {
        return instructions;
    }
}
