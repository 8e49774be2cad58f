/*
 * Holds one appointment as Gson fills it from the server's JSON under the SerializedName keys, and
 * exposes read-only getters for the list and its actions. Most getters return the stored field
 * unchanged. A few derive their values: the external summary check tests for a non-blank URL, and
 * the organization getters parse the packed organization string on each call. The details object
 * is transient, so serialization skips it, and it is set only later through setDetails.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import epic.mychart.android.library.R;

/**
 * One of the patient's appointments, as the server lists it, with what can be done with it.
 */
public class Appointment {
    /**
     * The CSN keys the details, cancel and check-in pages; AppointmentNavigator sends
     * appointmentId instead when its isCsn flag is false.
     */
    @SerializedName("Csn")
    private String csn;
    @SerializedName("AppointmentId")
    private String appointmentId;
    @SerializedName("Title")
    private String title;
    @SerializedName("StartTime")
    private Date startTime;
    @SerializedName("Provider")
    private String provider;
    @SerializedName("DepartmentName")
    private String departmentName;
    @SerializedName("VisitType")
    private VisitType visitType;
    @SerializedName("AdmissionInfo")
    private String admissionInfo;
    @SerializedName("AfterVisitSummaryFormat")
    private AfterVisitSummaryFormat afterVisitSummaryFormat;
    @SerializedName("ExternalAfterVisitSummaryUrl")
    private String externalAfterVisitSummaryUrl;
    @SerializedName("HasVisitDocuments")
    private boolean hasVisitDocuments;
    @SerializedName("HasVisitGuide")
    private boolean hasVisitGuide;
    @SerializedName("CheckInEnabled")
    private boolean checkInEnabled;
    @SerializedName("IsVideoVisit")
    private boolean videoVisit;
    @SerializedName("CanCancel")
    private boolean canCancel;
    @SerializedName("CanRequestCancel")
    private boolean canRequestCancel;
    /**
     * An organization linked to the patient's account that holds the appointment, as
     * "id^name^linkType^baseUrl"; none for the session's own organization.
     */
    @SerializedName("Organization")
    private String organization;
    /**
     * Being transient, Gson neither reads nor writes this field, so it stays null until setDetails
     * is called.
     */
    private transient JsonObject details;

    public String getCsn() {
        return csn;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getProvider() {
        return provider;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public VisitType getVisitType() {
        return visitType;
    }

    public String getAdmissionInfo() {
        return admissionInfo;
    }

    /**
     * Null when the visit has no after-visit summary.
     */
    public AfterVisitSummaryFormat getAfterVisitSummaryFormat() {
        return afterVisitSummaryFormat;
    }

    public boolean hasExternalAfterVisitSummary() {
        // A URL that StringUtils.isBlank judges blank counts as no external summary.
        return !StringUtils.isBlank(externalAfterVisitSummaryUrl);
    }

    public String getExternalAfterVisitSummaryUrl() {
        return externalAfterVisitSummaryUrl;
    }

    public boolean hasVisitDocuments() {
        return hasVisitDocuments;
    }

    public boolean hasVisitGuide() {
        return hasVisitGuide;
    }

    public boolean isCheckInEnabled() {
        return checkInEnabled;
    }

    public boolean isVideoVisit() {
        return videoVisit;
    }

    public boolean canCancel() {
        return canCancel;
    }

    public boolean canRequestCancel() {
        return canRequestCancel;
    }

    /**
     * Null for an appointment at the session's own organization.
     */
    public PEOrganizationInfo getOrganization() {
        // Parses a new PEOrganizationInfo from the string on every call, so each call returns a
        // fresh object; a blank string gives null.
        return StringUtils.isBlank(organization) ? null : new PEOrganizationInfo(organization);
    }

    public String getOrganizationName(Context context) {
        PEOrganizationInfo info = getOrganization();
        // Falls back to the generic linked-organization string both when there is no organization
        // and when its parsed name is blank.
        return info == null || StringUtils.isBlank(info.getOrganizationName()) ? context.getString(R.string.wp_apt_linked_organization) : info.getOrganizationName();
    }

    /**
     * The details the server gave when the appointment was opened.
     */
    public void setDetails(JsonObject details) {
        this.details = details;
    }

    public enum VisitType {
        /**
         * PastAdmission is the only value that AppointmentNavigator treats as a past admission.
         */
        Upcoming,
        Past,
        PastAdmission
    }

    /**
     * A mobile-optimized summary is a web page found by the visit's CSN; any other is found by
     * the appointment id.
     */
    public enum AfterVisitSummaryFormat {
        MobileOptimized,
        Standard
    }
}
