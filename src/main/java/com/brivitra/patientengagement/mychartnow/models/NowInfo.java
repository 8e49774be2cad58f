/*
 * Wraps the encounter and onboarding message that Gson reads from the Encounter and
 * OnboardingMessage fields, and carries them between Android components as a Parcelable. The
 * encounter goes into the parcel as a nested Parcelable together with its class name, which is why
 * reading it back needs NowEncounter's class loader.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NowInfo implements Parcelable {

    @SerializedName("Encounter")
    private NowEncounter encounter;
    @SerializedName("OnboardingMessage")
    private String onboardingMessage;

    private NowInfo(Parcel in) {
        encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        onboardingMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(encounter, flags);
        out.writeString(onboardingMessage);
    }

    public static final Parcelable.Creator<NowInfo> CREATOR = new Parcelable.Creator<NowInfo>() {
        @Override
        public NowInfo createFromParcel(Parcel in) {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size) {
            return new NowInfo[size];
        }
    };

    public NowEncounter getEncounter() {
        return encounter;
    }

    public String getOnboardingMessage() {
        return onboardingMessage;
    }

    /**
     * Falls back to NowContextType.None only when there is no encounter; an encounter whose
     * context type is null still gives null.
     */
    public NowContextType getContextId() {
        if (encounter != null) {
            return encounter.getContextId();
        }
        return NowContextType.None;
    }

}
