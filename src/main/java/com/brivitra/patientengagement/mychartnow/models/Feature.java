/*
 * Describes one feature of an encounter; its display name, icon, availability and alert badge
 * count come from the stored fields and from the NowActivityType it maps to. Gson fills the fields
 * from JSON. The Parcelable methods copy the same fields one by one, sending each enum as its
 * ordinal, or as -1 for null. The icon is the bitmap given to setCachedIcon when there is one;
 * otherwise it is the activity's drawable resource, or a missing-icon drawable when there is no
 * activity.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

public class Feature implements Parcelable, ICacheableImageDataSource {

    public enum FeatureType {
        /**
         * Gson maps the JSON strings "2" and "3" to these constants; any other value leaves type
         * null.
         */
        @SerializedName("2") EPIC_RELEASED, @SerializedName("3") CUSTOM
    }

    @SerializedName("Name")
    private String name;
    @SerializedName("Type")
    private FeatureType type;
    @SerializedName("ImageURL")
    private String imageUrl;
    @SerializedName("Activity")
    private NowActivityType activity;
    @SerializedName("LaunchURI")
    private String launchUri;

    /**
     * Only setCachedIcon sets this; transient keeps Gson from reading or writing it, and
     * writeToParcel skips it, so a copy rebuilt from a parcel starts without an icon.
     */
    private transient BitmapDrawable cachedIcon;

    Feature() {}

    private Feature(Parcel in) {
        name = in.readString();
        int typeInt = in.readInt();
        // -1 marks a null type, as written by writeToParcel; any other value must be an ordinal of
        // the same FeatureType order.
        type = typeInt == -1 ? null : FeatureType.values()[typeInt];
        int activityInt = in.readInt();
        activity = activityInt != -1 ? NowActivityType.values()[activityInt] : null;
        imageUrl = in.readString();
        launchUri = in.readString();
    }

    public NowActivityType getActivity() {
        return activity;
    }

    /**
     * Uses the activity's default name only when a Context and an activity are given and name is
     * blank. Otherwise the stored name is returned even if it is blank.
     */
    public String getDisplayName(Context context) {
        if (context != null && StringUtils.isBlank(name) && activity != null) {
            return activity.getDefaultName(context);

        }
        return name;
    }

    public Drawable loadIcon(Context context) {
        // A cached bitmap is returned even when context is null; only the resource fallback needs
        // a Context.
        if (cachedIcon != null) {
            return cachedIcon;
        }
        if (context != null) {
            return context.getDrawable(getIconResource());
        }
        return null;
    }

    public void setCachedIcon(BitmapDrawable cachedIcon) {
        this.cachedIcon = cachedIcon;
    }

    private int getIconResource() {
        if (activity != null) {
            return activity.getIcon();
        }
        // Used when no activity is known, so the resource fallback in loadIcon always has a
        // drawable ID.
        return R.drawable.wp_now_icon_missing;
    }

    public int getEncounterBadgeCount(EncounterContext context) {
        // Returns 0 unless there is an activity, an EncounterContext and an encounter in it;
        // otherwise the encounter's alerts for the context's patient and the activity's
        // encounter-specific alert types are passed to getEncounterBadgeCountForAlertTypes.
        if (activity != null && context != null && context.getEncounter() != null) {
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(context.getEncounter().getEncounterAlerts(context.getPatient()), activity.getEncounterSpecificAlertTypes());
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeInt(activity != null ? activity.ordinal() : -1);
        out.writeString(imageUrl);
        out.writeString(launchUri);
    }

    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    public boolean isAvailable() {
        // Only a CUSTOM type paired with the Custom activity can be unavailable, and then only
        // when its launch URI is blank. For example, CUSTOM with Custom and launchUri "  " gives
        // false, while EPIC_RELEASED or a null type gives true whatever the URI.
        if (type != FeatureType.CUSTOM || activity != NowActivityType.Custom) {
            return true;
        }
        return !StringUtils.isBlank(launchUri);
    }

}
