package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/** 
 * A class used to identify a patient within an organization
 * To retrieve the {@link IPEOrganization} or the {@link IPEUser} for this context, 
 * retrieve them from {@link ContextProvider#getInstance()} using the identifies stored in this object.
 *
 */
public class PatientContext extends UserContext implements Parcelable {

    String patientId;

    PatientContext() {

    }

    /**
     * Sets the organizationId, userId, and patientId.
     *
     * @param organizationId The organization ID.
     * @param userId The user ID.
     * @param patientId The patient ID.
     */
    PatientContext(String organizationId, String userId, String patientId) {
        super(organizationId, userId);
        this.patientId = patientId;
    }

    /**
     * Retrieve the patient associated with the context
     * @return The patient in the context
     */
    public IPEPatient getPatient() {
        // null if the organization or user can no longer be resolved.
        IPEOrganization organization = this.getOrganization();
        IPEUser user = this.getUser();
        if (organization != null && user != null) {
            return ContextProvider.getInstance().findPatient(organization.getId(), user.getId(), patientId);
        } else {
            return null;
        }
    }

    /**
     * Whether the context names a patient; the patient may still fail to resolve.
     */
    public boolean hasPatient() {
        return patientId != null;
    }

    /**
     * @return True if the currently selected patient in the context is different than the user's currently selected patient, otherwise
     * returns false.
     */
    public boolean isPatientChanged() {
        IPEUser user = this.getUser();
        if (user == null) {
            // A user who cannot be resolved, or who has no selected patient, counts as a change.
            return true;
        } else if (getUser().getPatient() == null) {
            return true;
        } else {
            // This is a reference comparison. It is false only when the user's selected patient is
            // the same object stored in ContextProvider under this patient ID.
            return (getUser().getPatient() != getPatient());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o.getClass().equals(PatientContext.class)) {
            return matchesPatient((PatientContext)o);
        } else {
            return false;
        }
    }

    /**
     * Compares only the organization, user and patient IDs. No lookup in ContextProvider is made.
     */
    public boolean matchesPatient(PatientContext p) {
        if (p == null) {
            return false;
        } else {
            return StringUtils.equalsNullSafe(p.userId, this.userId) && StringUtils.equalsNullSafe(p.organizationId, this.organizationId) && StringUtils.equalsNullSafe(p.patientId, this.patientId);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three IDs that matchesPatient compares.
        return Objects.hash(userId, organizationId, patientId);
    }

    /* PARCELABLE */
    PatientContext(final Parcel in) {
        super(in);
        // Reads after the superclass fields, in the same order writeToParcel writes them.
        patientId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(patientId);
    }

    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
