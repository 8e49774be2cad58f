/*
 * Holds the sign-in answer as Gson fills it from JSON using the SerializedName keys.
 * SessionState.start reads it through these getters, and getFeatures and getPatients never return
 * null.
 */
package epic.mychart.android.library.general;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a sign-in: the session token, the server's features, and the
 * organization, user and patients of the session.
 */
public class AuthenticateResponse {
    @SerializedName("Token")
    private String token;
    @SerializedName("TwoFactorRequired")
    private boolean twoFactorRequired;
    @SerializedName("DeliveryMethods")
    private String[] deliveryMethods;
    @SerializedName("Features")
    private List<Feature> features;
    @SerializedName("Organization")
    private Organization organization;
    @SerializedName("User")
    private User user;
    @SerializedName("Patients")
    private List<Patient> patients;

    public String getToken() {
        return token;
    }

    /**
     * Whether the user must pass two-step verification before the session may be used.
     */
    public boolean isTwoFactorRequired() {
        return twoFactorRequired;
    }

    public String[] getDeliveryMethods() {
        return deliveryMethods;
    }

    /**
     * Unknown feature names are dropped.
     */
    public List<Feature> getFeatures() {
        // Builds a new list on each call. Gson puts null in the list for a name that matches no
        // Feature constant, and those nulls are what gets skipped here; for example,
        // ["LETTERS","X"] gives [LETTERS].
        List<Feature> known = new ArrayList<>();
        if (features != null) {
            for (Feature feature : features) {
                if (feature != null) {
                    known.add(feature);
                }
            }
        }
        return known;
    }

    public Organization getOrganization() {
        return organization;
    }

    public User getUser() {
        return user;
    }

    public List<Patient> getPatients() {
        // Returns an empty new list when the answer has no patients. Otherwise it returns the
        // deserialized list itself, so any change made through it changes this response.
        return patients == null ? new ArrayList<Patient>() : patients;
    }

    /**
     * Features of the library the server supports.
     */
    public enum Feature {
        /**
         * Gson matches these to the server's strings by constant name, so renaming a constant
         * makes the server's name for it unknown.
         */
        APPOINTMENTS,
        APPOINTMENT_ARRIVAL,
        LETTERS,
        HEALTH_SUMMARY,
        INSURANCE,
        HEALTH_REMINDERS,
        MEDICATIONS,
        TODO
    }
}
