/*
 * Gson target of the Result object in GetEducationTitlesResponse, holding its single Titles list.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The education titles of a patient or an encounter, assigned and completed ones together.
 */
public class EducationTitlesResult {
    @SerializedName("Titles")
    private List<EducationTitle> titles;

    /**
     * May be null; EducationTitlesAdapter.setTitles treats null as no titles.
     */
    public List<EducationTitle> getTitles() {
        return titles;
    }
}
