/*
 * Holds the medication details Gson reads from a MAR task's Medication object: the short and full
 * names, the instructions, the anticoagulant flag and the patient-friendly names.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The medication of a MAR task.
 */
public class Medication {
    @SerializedName("Name")
    private String name;
    @SerializedName("FullName")
    private String fullName;
    @SerializedName("Instructions")
    private String instructions;
    /**
     * False when the server leaves the flag out.
     */
    @SerializedName("IsAnticoagulant")
    private boolean anticoagulant;
    @SerializedName("FriendlyNames")
    private ArrayList<PatientFriendlyName> friendlyNames = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getInstructions() {
        return instructions;
    }

    public boolean isAnticoagulant() {
        return anticoagulant;
    }

    /**
     * The common name first, then the generic one; empty when the server sends none.
     */
    public ArrayList<PatientFriendlyName> getFriendlyNames() {
        return friendlyNames;
    }
}
