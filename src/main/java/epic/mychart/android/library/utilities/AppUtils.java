/*
 * Static helpers over the signed-in session. The feature and access lookups read SessionState. The
 * colour getters read the organization theme from ContextProvider and fall back to
 * OrganizationTheme's defaults when there is no organization or no theme, so getTheme never
 * returns null.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

import java.util.Set;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.OrganizationTheme;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.SessionState;

/**
 * The session's features and patient access, and the organization's theme colours.
 */
public final class AppUtils {

    /**
     * No instances; every member is static.
     */
    private AppUtils() {
    }

    /**
     * Null without a current patient.
     */
    public static PatientAccess getPatientAccess() {
        // SessionState is read twice: once to test for a patient and once to wrap it.
        return SessionState.getCurrentPatient() == null ? null : new PatientAccess(SessionState.getCurrentPatient());
    }

    /**
     * Whether the launcher type has the bit of any of the allowed launcher type names.
     */
    public static boolean isAllowedLauncherType(Set<String> allowedTypes, int launcherType) {
        // launcherType is a bit mask, and each allowed name's position in
        // PatientAccess.LAUNCHER_TYPES is its bit. A name at position 2 tests mask 4, so
        // launcherType 6 (binary 110) matches and launcherType 1 does not. A name that is not
        // found gives -1 and is skipped, and an empty set gives false.
        for (String allowedType : allowedTypes) {
            int bit = PatientAccess.LAUNCHER_TYPES.indexOf(allowedType);
            if (bit >= 0 && (launcherType & (1 << bit)) != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFeature(AuthenticateResponse.Feature feature) {
        return SessionState.getFeatures().contains(feature);
    }

    public static int getBackgroundColor() {
        return getTheme().getBackgroundColor();
    }

    public static int getThemeColor() {
        return getTheme().getHeaderColor();
    }

    public static int getThemeTextColor() {
        return getTheme().getHeaderTextColor();
    }

    /**
     * The organization's theme, or the default colours without one.
     */
    private static IPETheme getTheme() {
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        // A missing organization context and a missing organization both leave the theme null, and
        // a null theme takes the default.
        IPETheme theme = organizationContext == null || organizationContext.getOrganization() == null ? null : organizationContext.getOrganization().getTheme();
        return theme != null ? theme : new OrganizationTheme();
    }
}
