/*
 * Looks up the Happy Together manage-my-account component. When that component is registered and
 * enabled, builds its community update intent for the session's patient.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;

import epic.mychart.android.library.general.SessionState;

/**
 * The patient's connection to linked organizations, through the Happy Together component.
 */
public final class CommunityUtils {

    private CommunityUtils() {
    }

    /**
     * Null when the component is not registered or not enabled for the session.
     */
    public static Intent getManageMyAccountsIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext) {
        // The component is looked up again after the enabled check, and each lookup goes to
        // ComponentAPIProvider.
        return isCommunityConnected() ? getComponentAPI().createCommunityUpdateIntent(SessionState.getPatientContext(), context, communityUpdateContext) : null;
    }

    public static boolean isCommunityConnected() {
        IH2GManageMyAccountComponentAPI componentAPI = getComponentAPI();
        return componentAPI != null && componentAPI.isEnabled();
    }

    private static IH2GManageMyAccountComponentAPI getComponentAPI() {
        // Returns null when no component is registered under the HappyTogether key, and
        // isCommunityConnected treats that as not connected.
        return ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);
    }
}
