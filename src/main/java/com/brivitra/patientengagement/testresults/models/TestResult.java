/*
 * Gson model of one entry of the results list, mapped from the server's JSON keys through
 * @SerializedName. Besides its display getters, it implements IProviderImageDataSource, so the
 * ordering provider's photo is loaded from the result itself using orderingProviderId and
 * providerPhotoUrl. read is the only field this class changes after parsing: setViewed overwrites
 * it and isRead reports it.
 */
package com.brivitra.patientengagement.testresults.models;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One result of the list as the server sends it. It is also the image source of its ordering
 * provider's photo. Opening the result marks it viewed, which is its read state.
 */
public class TestResult implements IProviderImageDataSource {
    @SerializedName("OrderID")
    private String orderId;
    @SerializedName("ResultID")
    private String resultId;
    @SerializedName("Name")
    private String name;
    @SerializedName("ResultDate")
    private Date resultDate;
    @SerializedName("OrderingProviderID")
    private String orderingProviderId;
    @SerializedName("OrderingProviderName")
    private String orderingProviderName;
    @SerializedName("ProviderPhotoURL")
    private String providerPhotoUrl;
    @SerializedName("PreviewText")
    private String previewText;
    @SerializedName("IsPreviewHidden")
    private boolean previewHidden;
    @SerializedName("IsAbnormal")
    private boolean abnormal;
    /**
     * Starts as the server's IsRead value and follows setViewed after that.
     */
    @SerializedName("IsRead")
    private boolean read;
    /**
     * Also the image source's organization; the list fragment shows its name for a result from
     * another organization.
     */
    @SerializedName("Organization")
    private PEOrganizationInfo organization;
    /**
     * Gson leaves this null when the response has no DetailInfo key, so callers must check it
     * before calling isDetailViewable.
     */
    @SerializedName("DetailInfo")
    private DetailInfo detailInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getResultId() {
        return resultId;
    }

    public String getName() {
        return name;
    }

    public Date getResultDate() {
        return resultDate;
    }

    public String getOrderingProviderName() {
        return orderingProviderName;
    }

    public String getProviderPhotoUrl() {
        return providerPhotoUrl;
    }

    public String getPreviewText() {
        return previewText;
    }

    public boolean isPreviewHidden() {
        return previewHidden;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public boolean isRead() {
        return read;
    }

    public void setViewed(boolean viewed) {
        // Only the local copy changes; nothing here tells the server.
        read = viewed;
    }

    /**
     * The organization the result comes from.
     */
    @Override
    public PEOrganizationInfo getOrganization() {
        return organization;
    }

    public DetailInfo getDetailInfo() {
        return detailInfo;
    }

    /**
     * A provider with a photo URL has a photo, loaded by the provider's ID.
     */
    @Override
    public boolean hasProviderPhoto() {
        // Both this and getImageUrl read providerPhotoUrl, so a photo is reported exactly when
        // there is a non-blank URL to load.
        return !StringUtils.isBlank(providerPhotoUrl);
    }

    @Override
    public String getProviderId() {
        // The ordering provider's ID is the provider whose photo this source describes.
        return orderingProviderId;
    }

    @Override
    public String getImageUrl() {
        return providerPhotoUrl;
    }

    /**
     * What the server says of the result's detail page.
     */
    public static class DetailInfo {
        /**
         * False when the key is absent, since Gson leaves a missing boolean at its default.
         */
        @SerializedName("IsDetailViewable")
        private boolean detailViewable;

        public boolean isDetailViewable() {
            return detailViewable;
        }
    }
}
