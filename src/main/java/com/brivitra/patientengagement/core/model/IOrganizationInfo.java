package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * Represents the basic information of an Organization
 */
public interface IOrganizationInfo {
    /**
     * @return The ID of this organization
     */
    String getOrganizationId();
    /**
     * @return The type of link to be used for the organization
     * @see PEOrganizationInfo.OrganizationLinkType
     */
    int getLinkType();
    /**
     * @return True if the organization is enabled
     */
    boolean isEnabled();
    /**
     * @return The display name of the organization
     */
    String getOrganizationName();
    /**
     * @return The base URL required to connect to this organization
     */
    String getBaseUrl();
    /**
     * @return The status of this organization
     */
    int getStatus();
    /**
     * @return The date/time this item was last updated
     */
    Date getLastUpdated();
}
