/*
 * Names an organization by its ID alone and looks it up on demand through the ContextProvider
 * singleton. getOrganization returns null unless that ID matches the provider's current
 * organization. UserContext adds its own ID on top of this one, and both equals and hashCode
 * compare IDs only.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

public class OrganizationContext implements Parcelable {

    /**
     * May be null. In that case hashCode returns 0.
     */
    String organizationId;

    OrganizationContext() {

    }

    OrganizationContext(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Retrieve the organization associated with the context
     * @return The organization in the context
     */
    public IPEOrganization getOrganization() {
        return ContextProvider.getInstance().findOrganization(organizationId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o.getClass().equals(OrganizationContext.class)) {
            return StringUtils.equalsNullSafe(((OrganizationContext)o).organizationId, this.organizationId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the ID that equals compares.
        return Objects.hashCode(organizationId);
    }

    /* PARCELABLE */
    OrganizationContext(final Parcel in) {
        // Reads the single string that writeToParcel writes. Subclass constructors call this
        // first, so their own fields must be read after it in the same order they were written.
        organizationId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(organizationId);
    }

    public static final Creator<OrganizationContext> CREATOR = new Creator<OrganizationContext>() {
        @Override
        public OrganizationContext createFromParcel(Parcel in) {
            return new OrganizationContext(in);
        }

        @Override
        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
}
