/*
 * Gson target of the medication detail call; missing keys stay null. EventDetailFragment lists
 * medication, dose, route and instructions in that order, one row for each value that is not
 * blank.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of a medication the patient is given during the stay.
 */
public class MedAdminEventDetailsResponse {

    @SerializedName("Medication")
    private String medication;

    @SerializedName("Dose")
    private String dose;

    @SerializedName("Route")
    private String route;

    @SerializedName("Instructions")
    private String instructions;

    public String getMedication() {
        return medication;
    }

    public String getDose() {
        return dose;
    }

    public String getRoute() {
        return route;
    }

    public String getInstructions() {
        return instructions;
    }
}
