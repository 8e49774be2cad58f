/*
 * Declares twenty-one named component keys; the enum has no fields or methods, so each constant's
 * name and declaration order are all it carries.
 */
package com.brivitra.patientengagement.core.component;

public enum ComponentAPIKey {
    MyChartRef,
    ShareEverywhere,
    ToDo,
    Questionnaire,
    EducationWebView,
    Appointment,
    TrackMyHealth,
    Message,
    MyChartNow,
    CareTeam,
    HappeningSoon,
    Authentication,
    Medications,
    MedicationsBridging,
    ProblemList,
    Education,
    HealthSummaryBridging,
    TestResults,
    TestResultDetail,
    HappyTogether,
    DeepLinkManager
}
