package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * A class used to identify a user within an organization
 * To retrieve the {@link IPEOrganization} or the {@link IPEUser} for this context, 
 * retrieve them from {@link ContextProvider#getInstance()} using the identifies stored in this object.
 *
 */
public class UserContext extends OrganizationContext implements Parcelable {

    String userId;

    UserContext() {

    }

    /**
     * Sets the organizationId and userId.
     *
     * @param organizationId The organization ID.
     * @param userId The user ID.
     */
    UserContext(String organizationId, String userId) {
        super(organizationId);
        this.userId = userId;
    }

    /**
     * Retrieve the user associated with the context
     * @return The user in the context
     */
    public IPEUser getUser() {
        // null if the organization is not the current one. In that case the user lists are not
        // searched.
        IPEOrganization organization = this.getOrganization();
        if (organization == null) {
            return null;
        } else {
            return ContextProvider.getInstance().findUser(organization.getId(), userId);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o.getClass().equals(UserContext.class)) {
            return matchesUser((UserContext)o);
        } else {
            return false;
        }
    }

    /**
     * Compares only the user and organization IDs. No lookup in ContextProvider is made.
     */
    public boolean matchesUser(UserContext u) {
        if (u == null) {
            return false;
        } else {
            return StringUtils.equalsNullSafe(u.userId, this.userId) && StringUtils.equalsNullSafe(u.organizationId, this.organizationId);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two IDs that matchesUser compares.
        return Objects.hash(userId, organizationId);
    }

    /* PARCELABLE */
    UserContext(final Parcel in) {
        super(in);
        // Reads after the organization ID and before any subclass fields, matching writeToParcel.
        userId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };

}
