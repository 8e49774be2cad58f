package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * ContextProvider matches organizations only by getId.
 */
public interface IPEOrganization {

    /**
     * Retrieve the ID for the organization
     * @return The ID
     */
    String getId();

    /**
     * Retrieve the Name for the organization
     * @return The Name
     */
    String getName();

    /**
     * Retrieve the code for the organization
     * @return The code
     */
    String getCode();

    /**
     * Retrieve the theme for the organization
     * @return The theme
     */
    IPETheme getTheme();

    /**
     * Get an IPEOrganization defined CustomString
     * @param context The application context
     * @param customString The string to look for
     * @return The found string
     */
    String getCustomString(Context context, @NonNull OrganizationCustomString customString);

    /**
     * Like getCustomString, with a map of parameters for the string.
     */
    String getCustomStringWithParams(Context context, @NonNull OrganizationCustomString customString, Map<String, String> params);

    /**
     * Checked against the values of SupportedFeature.
     */
    boolean supportsFeature(final SupportedFeature feature);

    /**
     * Keys for strings defined per organization.
     */
    enum OrganizationCustomString {
        ShareEverywhereAdditionalText,
        TestResultsPreText,
        TestResultsPostText,
        ListSeparatorPrimary,
        MedicationsHospitalAdmissionBannerText,
        MedicationsHospitalAdmissionBannerProxyText,
        TestResults,
        Medications,
        Questionnaires,
        EVisitName
    }
}
