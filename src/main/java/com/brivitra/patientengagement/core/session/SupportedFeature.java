/*
 * Maps numeric feature codes to constants. fromInt scans every constant and returns the one whose
 * value matches, or UNKNOWN when no value matches.
 */
package com.brivitra.patientengagement.core.session;

/**
 * An enumeration of supported features.
 */
public enum SupportedFeature {
    UNKNOWN(0),
    SHARE_EVERYWHERE(1),
    MYC3_NOTIFICATION_SETTINGS(2),
    PATIENT_FRIENDLY_NAME(3),
    PATIENT_ENTERED_FLOWSHEETS(4),
    TO_DO(5),
    MYC3_PERSONALIZATION(6),
    MARK_HMTOPIC_COMPLETE(7),
    HAPPY_TOGETHER(8),
    /**
     * The codes are not continuous. For example, 9, 27, 29 and 31 have no constant, so fromInt(9)
     * returns UNKNOWN.
     */
    PROBLEM_LIST(10),
    PROVIDER_PHOTOS(11),
    MYC3_TIMEZONE_CUSTOMIZATION(12),
    HAPPENING_SOON(13),
    TEST_RESULTS(14),
    MOBILE_OPTIMIZED_WEB(15),
    CLINICAL_INFO(16),
    TREATMENT_TEAM(17),
    CARETEAM_SCHEDULING(18),
    ENCOUNTERSPECIFIC_MEDICATIONS(19),
    MO_DIRECT_URL(20),
    NPP_MOBILE_OPTIMIZED_WEB(21),
    EDUCATION(22),
    TWO_FACTOR_OPT_IN(23),
    HM_SCHEDULING(24),
    PATIENT_CREATED_TASK(25),
    TO_DO_PROGRESS(26),
    MYC3_TASK_TYPE_NOTIFICATIONS(28),
    TREATMENT_TEAM_2019(30),
    PANEL_APPOINTMENTS(32);

    private final int value;
    SupportedFeature(final int value) {
        this.value=value;
    }
    public int getValue() {
        return value;
    }

    public static SupportedFeature fromInt(int value) {
        for (SupportedFeature f: values()) {
            if (f.getValue() == value) {
                return f;
            }
        }
        // Also reached for negative codes and for codes above 32. A code of 0 is found in the
        // loop, since UNKNOWN itself has the value 0.
        return UNKNOWN;
    }
}
