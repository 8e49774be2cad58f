package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.a.a.c;
import com.google.a.f;
import com.google.a.v;
import com.google.a.w;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements Parcelable, IPEEncounter {

    @c(a = "NowContextID")
    private NowContextType contextId;
    @c(a = "ContactSerialNumber")
    private String contactSerialNumber;
    @c(a = "DepartmentName")
    private String departmentName;
    @c(a = "LocationName")
    private String locationName;
    @c(a = "StartInstant")
    private Date startInstant;
    @c(a = "EndInstant")
    private Date endInstant;
    @c(a = "EncounterReasons")
    private ArrayList<EncounterReason> encounterReasons;
    /**
     * Parses features through the factory below, which drops entries whose activity is not
     * recognised.
     */
    @com.google.a.a.b(a = FeatureAdapterFactory.class)
    @c(a = "Features")
    private ArrayList<Feature> features;
    @c(a = "EncounterURI")
    private String encounterUri;
    @c(a = "UniqueContactIdentifier")
    private String uniqueContactIdentifier;

    NowEncounter() {}

    /**
     * Must mirror writeToParcel field for field. -1 stands for a null context type. Long.MIN_VALUE
     * stands for a null date, so a Date of exactly Long.MIN_VALUE milliseconds comes back as null.
     */
    private NowEncounter(Parcel in) {
        int contextInt = in.readInt();
        contextId = contextInt == -1 ? null : NowContextType.values()[contextInt];
        contactSerialNumber = in.readString();
        departmentName = in.readString();
        locationName = in.readString();
        long startTime = in.readLong();
        startInstant = startTime == Long.MIN_VALUE ? null : new Date(startTime);
        long endTime = in.readLong();
        endInstant = endTime == Long.MIN_VALUE ? null : new Date(endTime);
        // Null lists written by writeTypedList come back as null, not empty.
        encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        features = in.createTypedArrayList(Feature.CREATOR);
        encounterUri = in.readString();
        uniqueContactIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(contextId == null ? -1 : contextId.ordinal());
        out.writeString(contactSerialNumber);
        out.writeString(departmentName);
        out.writeString(locationName);
        out.writeLong(startInstant == null ? Long.MIN_VALUE : startInstant.getTime());
        out.writeLong(endInstant == null ? Long.MIN_VALUE : endInstant.getTime());
        out.writeTypedList(encounterReasons);
        out.writeTypedList(features);
        out.writeString(encounterUri);
        out.writeString(uniqueContactIdentifier);
    }

    public static final Parcelable.Creator<NowEncounter> CREATOR = new Parcelable.Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel in) {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    @Override
    public String getContactSerialNumber() {
        return contactSerialNumber;
    }

    /**
     * urlType is ignored; every type gets the same URI.
     */
    @Override
    public String getEncounterUri(UrlType urlType) {
        return encounterUri;
    }

    @Override
    public String getUniqueContactIdentifier() {
        return uniqueContactIdentifier;
    }

    /**
     * patient must be non-null. Keeps every encounter alert the patient has, without matching it
     * to this encounter.
     */
    @Override
    public List<IPEEncounterAlert> getEncounterAlerts(IPEPatient patient) {
        List<IPEEncounterAlert> encounterAlerts = new ArrayList<>();
        for(IPEAlert alert : patient.getAlerts()) {
            if(alert instanceof IPEEncounterAlert)
                encounterAlerts.add((IPEEncounterAlert) alert);
        }
        return encounterAlerts;
    }

    @Override
    public String getContextValue() {
        return NowContextType.getStringFromValue(contextId);
    }

    /**
     * Returns an empty string, not null, when the start instant, context type or Context is
     * missing.
     */
    public CharSequence getStartDateText(Context context) {
        if (startInstant == null) {
            return "";
        }
        if (contextId != null && context != null) {
            return contextId.getStartDateString(context, startInstant);
        }
        return "";
    }

    public CharSequence getEndDateText(Context context) {
        if (endInstant == null) {
            return "";
        }
        if (contextId != null && context != null) {
            return contextId.getEndDateString(context, endInstant);
        }
        return "";
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        if (contextId != null) {
            return contextId.getShortDescription(context, patientContext);
        }
        return "";
    }

    /**
     * 0 means no icon when the context type is unknown.
     */
    public int getIconResource() {
        if (contextId != null) {
            return contextId.getIcon();
        }
        return 0;
    }

    public NowContextType getContextId() {
        return contextId;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Returns null rather than an empty string when there is no context type.
     */
    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        if (contextId == null) {
            return null;
        }
        return contextId.getWelcomeGreeting(context, patientContext, this);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        if (contextId == null) {
            return null;
        }
        return contextId.getWelcomeHeader(context, patientContext, this);
    }

    public ArrayList<EncounterReason> getEncounterReasons() {
        return encounterReasons;
    }

    /**
     * Handles only ArrayList<Feature>. It returns null for every other type, including a raw
     * ArrayList without a type argument.
     */
    class FeatureAdapterFactory implements w {
        @Override
        public <T> v<T> a(f gson, com.google.a.c.a<T> type) {
            Type t = type.b();
            if (type.a() != ArrayList.class || !(t instanceof ParameterizedType)) {
                return null;
            }
            Type innerType = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (innerType != com.google.a.c.a.b(Feature.class).b()){
                return null;
            }
            // Elements are still handled by the regular Feature adapter; this adapter only wraps
            // the list.
            return (v<T>) createFeatureAdapter(gson.a(Feature.class));
        }

        private v<ArrayList<Feature>> createFeatureAdapter(final v<Feature> featureAdapter) {
            return new v<ArrayList<Feature>>() {
                @Override
                public void a(com.google.a.d.c out, ArrayList<Feature> features) throws IOException {
                    writeList(out, features);
                }

                @Override
                public ArrayList<Feature> b(com.google.a.d.a in) throws IOException {
                    return readList(in);
                }

                public void writeList(com.google.a.d.c out, ArrayList<Feature> features) throws IOException {
                    // Null is handled apart on both write and read, so an absent list stays null
                    // instead of becoming empty.
                    if (features == null) {
                        out.f();
                        return;
                    }
                    out.b();
                    for (Feature feature : features) {
                        featureAdapter.a(out, feature);
                    }
                    out.c();
                }

                public ArrayList<Feature> readList(com.google.a.d.a in) throws IOException {
                    if (in.f() == com.google.a.d.b.NULL) {
                        in.j();
                        return null;
                    }
                    // An empty array yields an empty list, not null.
                    ArrayList<Feature> features = new ArrayList<>();
                    in.a();
                    while (in.e()) {
                        // Every element is read even when it is dropped, so the reader stays on
                        // the array. Dropping it keeps getActivity non-null for listed features,
                        // which getDisplayName needs when the name is blank.
                        Feature feature = featureAdapter.b(in);
                        // Only add features with known activity types.
                        if (feature != null && feature.getActivity() != null) {
                            features.add(feature);
                        }
                    }
                    in.b();

                    return features;
                }
            };
        }

    }

}
