/*
 * Gson target of the appointment detail call; each field is filled from the JSON key on it and
 * stays null when that key is absent. EventDetailFragment shows them as the provider, department,
 * location and instructions rows, and leaves out any that is null or blank.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The details of an appointment during the stay.
 */
public class AppointmentEventDetailsResponse {

    @SerializedName("Provider")
    private String provider;

    @SerializedName("Department")
    private String department;

    @SerializedName("Location")
    private String location;

    @SerializedName("Instructions")
    private String instructions;

    public String getProvider() {
        return provider;
    }

    public String getDepartment() {
        return department;
    }

    public String getLocation() {
        return location;
    }

    public String getInstructions() {
        return instructions;
    }
}
