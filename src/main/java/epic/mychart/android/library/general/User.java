/*
 * The signed-in user, implementing IPEUser. Profile fields come from JSON and tokens are set
 * afterwards for each TokenType. Whether the user is active, and which patient it has, is read
 * from SessionState by identity, while locale, device id and app id come from MyChartManager.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.google.gson.annotations.SerializedName;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The signed-in user and the tokens of the session.
 */
public class User implements IPEUser {
    @SerializedName("ID")
    private String id;
    @SerializedName("Username")
    private String username;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Email")
    private String email;
    @SerializedName("SecurityPoints")
    private List<String> securityPoints;

    /**
     * Marked transient, so Gson neither reads nor writes it. Tokens arrive only through setToken,
     * as SessionState.start does.
     */
    private transient Map<TokenType, String> tokens;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getToken(TokenType tokenType) {
        return tokens == null ? null : tokens.get(tokenType);
    }

    @Override
    public void setToken(String token, TokenType tokenType) {
        if (tokens == null) {
            // Created on the first setToken call. A later setToken for the same type replaces the
            // earlier token.
            tokens = new EnumMap<>(TokenType.class);
        }
        tokens.put(tokenType, token);
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isActive() {
        // Compared by identity, so an equal User deserialized separately is not active.
        return SessionState.getCurrentUser() == this;
    }

    @Override
    public boolean checkPermission(String permission) {
        return containsIgnoreCase(securityPoints, permission);
    }

    @Override
    public IPEPatient getPatient() {
        // Only the active user has a patient; any other User gets null.
        return SessionState.getCurrentUser() == this ? SessionState.getCurrentPatient() : null;
    }

    /**
     * The library's language, e.g. "en-US"; null before the library is initialized.
     */
    @Override
    public String getLocale() {
        try {
            return MyChartManager.getMyChartManager().getMyChartLanguageLocaleInternal().toLanguageTag();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getDeviceId() {
        return MyChartManager.getDeviceId();
    }

    /**
     * The package of the host app.
     */
    @Override
    public String getAppId() {
        return MyChartManager.getContext() == null ? null : MyChartManager.getContext().getPackageName();
    }

    /**
     * Returns false for a null list or value, and null entries never match because
     * equalsIgnoreCase(null) is false. For example, ["Meds"] and "MEDS" give true.
     */
    static boolean containsIgnoreCase(List<String> values, String value) {
        if (values != null && value != null) {
            for (String candidate : values) {
                if (value.equalsIgnoreCase(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
