package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * Abstract, so parceling goes through a concrete subclass's CREATOR.
 */
public abstract class EncounterContext extends PatientContext implements Parcelable {

    String encounterId;

    EncounterContext() {

    }

    /**
     * Sets the organizationId, userId, patientId, and encounterId.
     *
     * @param organizationId The organization ID.
     * @param userId The user ID.
     * @param patientId The patient ID.
     * @param encounterId The encounter ID.
     */
    EncounterContext(String organizationId, String userId, String patientId, String encounterId) {
        super(organizationId, userId, patientId);
        this.encounterId = encounterId;
    }

    /**
     * Retrieve the encounter associated with the context
     * @return The encounter in the context
     */
    public IPEEncounter getEncounter() {
        // Each level is resolved through ContextProvider. null if the organization, user or
        // patient is no longer registered.
        IPEOrganization organization = this.getOrganization();
        IPEUser user = this.getUser();
        IPEPatient patient = this.getPatient();
        if (organization != null && user != null && patient != null) {
            return ContextProvider.getInstance().findEncounter(organization.getId(), user.getId(), patient.getId(), encounterId);
        } else {
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Prefers the encounter's UCI, then its CSN. It falls back to "" when the encounter
        // cannot be resolved, so the hash can change as provider data changes.
        String id = "";
        if (getEncounter() != null) {
            if (!StringUtils.isBlank(getEncounter().getUci())) {
                id = getEncounter().getUci();
            } else if (!StringUtils.isBlank(getEncounter().getCsn())) {
                id = getEncounter().getCsn();
            }
        }

        return Objects.hash(userId, organizationId, patientId, id);
    }

    /* PARCELABLE */
    EncounterContext(final Parcel in) {
        super(in);
        // Superclass fields are read first, matching the write order in writeToParcel.
        encounterId = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(encounterId);
    }

}
