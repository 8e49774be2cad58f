/*
 * Gson target of both education title calls; the titles sit under its Result key.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the education title calls.
 */
public class GetEducationTitlesResponse {
    @SerializedName("Result")
    private EducationTitlesResult result;

    public EducationTitlesResult getResult() {
        return result;
    }
}
