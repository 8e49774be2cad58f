package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;

import java.util.Date;

/**
 * Holds one organization's record. It can be passed between Android components as a Parcelable.
 */
public class PEOrganizationInfo implements Parcelable, ICacheableImageDataSource, IOrganizationInfo {
    
    private String organizationId;
    private String organizationName;
    private String baseUrl;
    private int linkType;
    private boolean enabled;
    private int status;
    private Date lastUpdated;

    /** Empty constructor */
    public PEOrganizationInfo() {

    }

    /**
     * Constructs PEOrganizationInfo from a caret ("^") delimited string. The String is expected to be in the following format:
     *      organizationId^organizationName^linkType^baseURL
     * @param pinfo String representing PEOrganizationInfo
     */
    public PEOrganizationInfo(String pinfo) {
        // A null string leaves every field at its default: nulls, link type 0, status 0 and
        // enabled false.
        if(pinfo == null) { return; }
        // The -1 limit keeps trailing empty fields. "id^name^1^" therefore splits into four parts
        // with an empty base URL, not three parts.
        String[] parts = pinfo.split("\\^",-1);
        // Any other part count leaves the defaults, with enabled false. A link type that is not
        // numeric makes Integer.parseInt throw NumberFormatException.
        if (parts.length == 4) {
            organizationId = parts[0];
            organizationName = parts[1];
            linkType = Integer.parseInt(parts[2]);
            baseUrl = parts[3];
            // Only a fully parsed string marks the organization enabled. Status stays 0 and
            // lastUpdated stays null.
            enabled = true;
        }
    }

    /**
     * Creates a PEOrganizationInfo object with the following values
     * @param organizationId The organization id
     * @param organizationName The display name
     * @param baseUrl The base url of the organization
     * @param linkType The {@link OrganizationLinkType}
     * @param enabled True if the organization is enabled
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String baseUrl,
                              int linkType, boolean enabled) {
        // Status defaults to 0 and lastUpdated to null.
        this(organizationId, organizationName, baseUrl, linkType, enabled, 0, null);
    }

    /**
     * Creates an organization info
     * @param organizationId The organization id
     * @param organizationName The display name of the organization
     * @param baseUrl The base url for the organization
     * @param linkType The type of link. {@link OrganizationLinkType} (Use integer in calling signature)
     * @param enabled True if the organization is enabled
     * @param status The organization status
     * @param lastUpdated The last date that the organization was updated
     */
    public PEOrganizationInfo(String organizationId, String organizationName, String baseUrl,
                              int linkType, boolean enabled, int status, Date lastUpdated) {
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.baseUrl = baseUrl;
        this.linkType = linkType;
        this.enabled = enabled;
        this.status = status;
        this.lastUpdated = lastUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getImageUrl() {
        return this.baseUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLinkType() {
        return linkType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return The status of this organization.
     */
    @Override
    public int getStatus() {
        return status;
    }

    /**
     * @return The date time of the last time this organization was updated.
     */
    @Override
    public Date getLastUpdated() {
        return lastUpdated;
    }

    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel parcel) {
            return new PEOrganizationInfo(parcel);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Changing one order
     * without the other shifts every later field.
     */
    private PEOrganizationInfo(Parcel parcel) {
        organizationId = parcel.readString();
        organizationName = parcel.readString();
        baseUrl = parcel.readString();
        linkType = parcel.readInt();
        // Booleans are stored as int 1 or 0.
        enabled = parcel.readInt() == 1;
        status = parcel.readInt();
        // -1 stands for a null lastUpdated, so a Date whose time is exactly -1 also reads back as
        // null.
        long time = parcel.readLong();
        if (time != -1) {
            lastUpdated  = new Date(time);
        }else{
            lastUpdated = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(organizationId);
        parcel.writeString(organizationName);
        parcel.writeString(baseUrl);
        parcel.writeInt(linkType);
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(status);
        // writeLong cannot carry null, so a missing date is written as -1.
        parcel.writeLong(lastUpdated == null ? -1 : lastUpdated.getTime());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the types of connections supported by organizations
     */
    public enum OrganizationLinkType {
        /**
         * These ints are what linkType holds and what the caret string carries, so existing values
         * must not be renumbered.
         */
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);
        private int mValue;
        OrganizationLinkType(int value) { mValue = value; }

        /**
         * @return The integer equivalent of the enum
         */
        public int getValue() { return mValue; }

        /**
         * @param value Converts an int value to {@link OrganizationLinkType}
         * @return The enum value. If undefined will return {@link #Undefined}
         */
        public static OrganizationLinkType getEnum(int value) {
            // Unmatched values, including negatives, return Undefined instead of throwing.
            for (OrganizationLinkType l :values()) {
                if (l.getValue() == value) {
                    return l;
                }
            }
            return Undefined;
        }
    }
}
