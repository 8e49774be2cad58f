/*
 * A patient record from the sign-in answer that serves both the PE session interfaces and the
 * library's IWPPatient. Access checks go through User.containsIgnoreCase, so patient and user
 * permissions are matched the same way.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.api.patient.IWPPatient;

/**
 * A patient the signed-in user may see: the user's own record (index 0) or a proxy patient.
 */
public class Patient implements IPEPatient, IPEPatientIndex, IWPPatient {
    @SerializedName("ID")
    private String id;
    /**
     * Taken as the server sends it; it is not checked against the patient's position in the
     * patients list.
     */
    @SerializedName("Index")
    private int index;
    @SerializedName("Name")
    private String name;
    @SerializedName("Nickname")
    private String nickname;
    @SerializedName("BirthDate")
    private String birthDate;
    /**
     * Gson leaves this and deceased false when the key is missing.
     */
    @SerializedName("IsProxy")
    private boolean proxy;
    @SerializedName("IsDeceased")
    private boolean deceased;
    @SerializedName("URL")
    private String url;
    @SerializedName("SecurityPoints")
    private List<String> securityPoints;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Every URL type shares the patient's one base URL.
     */
    @Override
    public String getUrl(UrlType urlType) {
        return url;
    }

    /**
     * Security points are matched without regard to case.
     */
    @Override
    public boolean checkAccess(String securityPoint) {
        // Returns false when the server sent no security points or securityPoint is null. For
        // example, the points ["APPTREVIEW"] grant "apptreview".
        return User.containsIgnoreCase(securityPoints, securityPoint);
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBirthDate() {
        return birthDate;
    }

    @Override
    public boolean isProxy() {
        return proxy;
    }

    @Override
    public boolean isDeceased() {
        return deceased;
    }

    @Override
    public List<? extends IPEAlert> getAlerts() {
        // Never returns alerts. The empty list is immutable, so callers cannot add to it.
        return Collections.emptyList();
    }
}
