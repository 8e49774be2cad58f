/*
 * Declares the care team calls and the Gson models of their answers. Each call returns an
 * IWebService that the caller configures with listeners and then executes. The provider lists
 * share ProvidersResponse, so CareTeamFragment handles either encounter call with one method.
 */
package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The care team's web calls and their answers. ProviderWebServices supplies the implementation.
 * The encounter calls come in two versions: the _2019 ones, and the legacy ones for organizations
 * without TREATMENT_TEAM_2019.
 */
public interface ProviderWebService {

    /**
     * The plain list call takes a PatientContext; the encounter and bio calls take an
     * EncounterContext together with the encounter's CSN and UCI.
     */
    IWebService<ProvidersResponse> getProviders(PatientContext patientContext, String[] sourceList, String[] orientationList, boolean isCareTeamFeedback);

    /**
     * CareTeamFragment passes false for shouldGetRTLSProviders.
     */
    IWebService<EncounterProvidersResponse> getEncounterProviders(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders);

    IWebService<EncounterProvidersLegacyResponse> getEncounterProvidersLegacy(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders);

    IWebService<ProviderBioDetailsResponse> getProviderBioDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId);

    IWebService<ProviderBioDetailsResponse> getProviderBioDetailsLegacy(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId);

    /**
     * A member of the care team: who, in what role, and the photo loaded by the provider's ID.
     */
    class Provider implements IProviderImageDataSource {
        /**
         * Gson fills these by their SerializedName keys, and a key the server omits leaves null or
         * false.
         */
        @SerializedName("ID")
        private String id;
        @SerializedName("Name")
        private String name;
        @SerializedName("Role")
        private String role;
        @SerializedName("HasPhoto")
        private boolean hasPhoto;
        @SerializedName("Organization")
        private PEOrganizationInfo organization;

        @Override
        public String getProviderId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRole() {
            return role;
        }

        @Override
        public boolean hasProviderPhoto() {
            return hasPhoto;
        }

        /**
         * Never null: ImageLoader reads it for every photo.
         */
        @Override
        public IOrganizationInfo getOrganization() {
            // A missing organization gives a new, empty PEOrganizationInfo on each call instead of
            // null.
            return organization != null ? organization : new PEOrganizationInfo();
        }

        /**
         * Photos come by the provider's ID only.
         */
        @Override
        public String getImageUrl() {
            return null;
        }
    }

    class ProvidersResponse {
        /**
         * Starts as an empty list, so an answer without Providers yields no rows instead of a null
         * list.
         */
        @SerializedName("Providers")
        private final List<Provider> providers = new ArrayList<>();

        public List<Provider> getProviders() {
            return providers;
        }
    }

    /**
     * Same shape as ProvidersResponse; the separate types only keep each call's answer type apart.
     */
    class EncounterProvidersResponse extends ProvidersResponse {
    }

    class EncounterProvidersLegacyResponse extends ProvidersResponse {
    }

    /**
     * Extends Provider, so a bio answer carries the same fields plus Bio and can also serve as an
     * image data source.
     */
    class ProviderBioDetailsResponse extends Provider {
        @SerializedName("Bio")
        private String bio;

        public String getBio() {
            return bio;
        }
    }
}
