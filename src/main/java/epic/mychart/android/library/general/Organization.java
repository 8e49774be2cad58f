/*
 * Exposes the organization from the sign-in answer to PE components through IPEOrganization.
 * Besides plain fields, it looks up custom strings by enum name, fills parameters into them, and
 * checks features against the server's list of numbers.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import epic.mychart.android.library.appointments.Models.ScheduleType;

/**
 * The organization of the session, as the sign-in answer describes it.
 */
public class Organization implements IPEOrganization {
    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Code")
    private String code;
    @SerializedName("SupportedFeatures")
    private List<Integer> supportedFeatures;
    @SerializedName("CustomStrings")
    private Map<String, String> customStrings;
    @SerializedName("Theme")
    private OrganizationTheme theme;
    @SerializedName("ScheduleType")
    private ScheduleType scheduleType;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public IPETheme getTheme() {
        return theme;
    }

    /**
     * NONE when the organization names no way of scheduling.
     */
    public ScheduleType getScheduleType() {
        return scheduleType == null ? ScheduleType.NONE : scheduleType;
    }

    /**
     * Null when the organization does not define the string.
     */
    @Override
    public String getCustomString(Context context, @NonNull OrganizationCustomString customString) {
        // Looks up the string by the enum constant's name, so the server's keys must match those
        // names exactly, case included. The context is not used.
        return customStrings == null ? null : customStrings.get(customString.name());
    }

    /**
     * Replaces each "{name}" in the string with the value of that parameter.
     */
    @Override
    public String getCustomStringWithParams(Context context, @NonNull OrganizationCustomString customString, Map<String, String> params) {
        String text = getCustomString(context, customString);
        if (text != null && params != null) {
            // Each parameter replaces every occurrence of its placeholder; for example, "Hello
            // {name}, see {name}" with {name=Ann} gives "Hello Ann, see Ann". A placeholder with
            // no matching parameter stays as it is.
            for (Map.Entry<String, String> param : params.entrySet()) {
                text = text.replace("{" + param.getKey() + "}", param.getValue());
            }
        }
        return text;
    }

    @Override
    public boolean supportsFeature(SupportedFeature feature) {
        // Returns false when the server sent no list or the feature is null. Otherwise it is true
        // only when the feature's getValue() is among the numbers the server sent.
        return supportedFeatures != null && feature != null && supportedFeatures.contains(feature.getValue());
    }
}
