package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * This is to describe a provider that needs an org context.
 * Does it have a photo and to get its id
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {
    /**
     * Does the provider have a photo
     * @return true if they do; false if they do not
     */
    boolean hasProviderPhoto();

    /**
     * ID of the provider
     * @return The ID of the provider
     */
    String getProviderId();

    /**
     * Get organization info for the provider.
     *
     * @return The organization of the provider.
     */
    IOrganizationInfo getOrganization();
}
