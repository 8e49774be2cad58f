/*
 * Models the current encounter, built by Gson from JSON and passed between Android components as a
 * Parcelable. Its NowContextType drives presentation: the start and end date text, short
 * description, icon, greeting and header all delegate to it, and they return empty text, 0 or null
 * when it is absent. Encounter alerts are not stored here but taken from the patient passed in.
 * The Features list is read through FeatureAdapterFactory, which drops each feature whose activity
 * Gson could not map, so every feature read from JSON has an activity.
 */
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
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements Parcelable, IPEEncounter {

    /**
     * Null when the JSON has no NowContextID or Gson cannot map its value, which turns the
     * presentation methods below into empty or null results.
     */
    @SerializedName("NowContextID")
    private NowContextType contextId;
    @SerializedName("ContactSerialNumber")
    private String contactSerialNumber;
    @SerializedName("DepartmentName")
    private String departmentName;
    @SerializedName("LocationName")
    private String locationName;
    @SerializedName("StartInstant")
    private Date startInstant;
    @SerializedName("EndInstant")
    private Date endInstant;
    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> encounterReasons;
    /**
     * This annotation makes Gson read and write this field through FeatureAdapterFactory, so the
     * filtering in readList applies.
     */
    @com.google.gson.annotations.JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<Feature> features;
    @SerializedName("EncounterURI")
    private String encounterUri;
    @SerializedName("UniqueContactIdentifier")
    private String uniqueContactIdentifier;

    NowEncounter() {}

    private NowEncounter(Parcel in) {
        int contextInt = in.readInt();
        contextId = contextInt == -1 ? null : NowContextType.values()[contextInt];
        contactSerialNumber = in.readString();
        departmentName = in.readString();
        locationName = in.readString();
        long startTime = in.readLong();
        // Long.MIN_VALUE stands for a null date, as written by writeToParcel; any other value is
        // milliseconds since the epoch.
        startInstant = startTime == Long.MIN_VALUE ? null : new Date(startTime);
        long endTime = in.readLong();
        endInstant = endTime == Long.MIN_VALUE ? null : new Date(endTime);
        // Each element is rebuilt through its class's CREATOR; a null list written by
        // writeTypedList reads back as null.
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
        // Fields must be written in exactly the order the parcel constructor reads them; changing
        // one order without the other misreads every later field.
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
    public String getCsn() {
        return contactSerialNumber;
    }

    @Override
    public String getUrl(UrlType urlType) {
        // The same encounterUri is returned for every UrlType.
        return encounterUri;
    }

    @Override
    public String getUci() {
        return uniqueContactIdentifier;
    }

    @Override
    public List<IPEEncounterAlert> getEncounterAlerts(IPEPatient patient) {
        // Keeps only those alerts of the given patient that are IPEEncounterAlert instances, in
        // their original order; patient must not be null.
        List<IPEEncounterAlert> encounterAlerts = new ArrayList<>();
        for(IPEAlert alert : patient.getAlerts()) {
            if(alert instanceof IPEEncounterAlert)
                encounterAlerts.add((IPEEncounterAlert) alert);
        }
        return encounterAlerts;
    }

    @Override
    public String getContextValue() {
        // contextId may be null here; NowContextType.getStringFromValue does the conversion.
        return NowContextType.getStringFromValue(contextId);
    }

    public CharSequence getStartDateText(Context context) {
        // Gives empty text when there is no start date, no context type or no Context; otherwise
        // the context type formats the date.
        if (startInstant == null) {
            return "";
        }
        if (contextId != null && context != null) {
            return contextId.getStartDateString(context, startInstant);
        }
        return "";
    }

    public CharSequence getEndDateText(Context context) {
        // Same rules as getStartDateText, applied to the end date.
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
            // Without a context type this returns empty text rather than null.
            return contextId.getShortDescription(context, patientContext);
        }
        return "";
    }

    public int getIconResource() {
        if (contextId != null) {
            return contextId.getIcon();
        }
        // 0 is not a valid Android resource ID, so callers get no icon when there is no context
        // type.
        return 0;
    }

    public NowContextType getContextId() {
        return contextId;
    }

    public String getLocationName() {
        return locationName;
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        // Unlike the date and description text, a missing context type gives null here; the
        // context type builds the greeting from this encounter.
        if (contextId == null) {
            return null;
        }
        return contextId.getWelcomeGreeting(context, patientContext, this);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        // Null without a context type, as in getWelcomeGreeting.
        if (contextId == null) {
            return null;
        }
        return contextId.getWelcomeHeader(context, patientContext, this);
    }

    public ArrayList<EncounterReason> getEncounterReasons() {
        return encounterReasons;
    }

    /**
     * Gson asks this factory for an adapter for the Features field; it gives one only for
     * ArrayList<Feature> and returns null for every other type.
     */
    class FeatureAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            Type t = type.getType();
            if (type.getRawType() != ArrayList.class || !(t instanceof ParameterizedType)) {
                return null;
            }
            // For the field type ArrayList<Feature>, the raw type is ArrayList and the one type
            // argument is Feature, so both checks pass; a raw ArrayList is not a ParameterizedType
            // and gets null at the check above.
            Type innerType = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (innerType != com.google.gson.reflect.TypeToken.get(Feature.class).getType()){
                return null;
            }
            // The element adapter comes from gson, so each Feature is still read with its
            // SerializedName mappings.
            return (TypeAdapter<T>) createFeatureAdapter(gson.getAdapter(Feature.class));
        }

        private TypeAdapter<ArrayList<Feature>> createFeatureAdapter(final TypeAdapter<Feature> featureAdapter) {
            return new TypeAdapter<ArrayList<Feature>>() {
                @Override
                public void write(com.google.gson.stream.JsonWriter out, ArrayList<Feature> features) throws IOException {
                    writeList(out, features);
                }

                @Override
                public ArrayList<Feature> read(com.google.gson.stream.JsonReader in) throws IOException {
                    return readList(in);
                }

                public void writeList(com.google.gson.stream.JsonWriter out, ArrayList<Feature> features) throws IOException {
                    // A null list is written as JSON null, which readList turns back into null.
                    if (features == null) {
                        out.nullValue();
                        return;
                    }
                    out.beginArray();
                    for (Feature feature : features) {
                        featureAdapter.write(out, feature);
                    }
                    out.endArray();
                }

                public ArrayList<Feature> readList(com.google.gson.stream.JsonReader in) throws IOException {
                    // JSON null gives a null list, not an empty one, so getFeatures can return
                    // null.
                    if (in.peek() == com.google.gson.stream.JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // An array in which no feature has a known activity gives an empty list.
                    ArrayList<Feature> features = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        // Every element is read even when it is dropped, so the reader stays on
                        // the array. Dropping it keeps getActivity non-null for listed features,
                        // which the Now screen reads for each of them.
                        Feature feature = featureAdapter.read(in);
                        // Only add features with known activity types.
                        if (feature != null && feature.getActivity() != null) {
                            features.add(feature);
                        }
                    }
                    // Closing the array leaves the reader positioned after Features, so the rest
                    // of the encounter object can still be read.
                    in.endArray();

                    return features;
                }
            };
        }

    }

}
