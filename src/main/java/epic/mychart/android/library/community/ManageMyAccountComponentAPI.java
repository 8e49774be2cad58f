/*
 * Opens the account-management web pages inside ComponentActivity and says whether the feature is
 * available to the signed-in user. Each page is a web fragment in WEB_MODE whose Context parameter
 * tells the page which view to show. The library manager registers this class under the
 * HappyTogether component key.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.appointments.AppointmentNavigator;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The Happy Together component: the pages where the patient manages the organizations linked to
 * the account, in the library's web host.
 */
public class ManageMyAccountComponentAPI implements IH2GManageMyAccountComponentAPI {
    /**
     * Every page here opens in this web mode; only the Context and EntityID parameters differ
     * between pages.
     */
    private static final String WEB_MODE = "communityupdate";

    /**
     * The signed-in user's organization must support Happy Together.
     */
    @Override
    public boolean isEnabled() {
        // Sign-in is checked first. The organization and its feature support are then read from
        // the current organization context, and any null link along the way makes the answer
        // false.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        return AuthenticationUtil.isLoggedIn() && organizationContext != null && organizationContext.getOrganization() != null
                && organizationContext.getOrganization().supportsFeature(SupportedFeature.HAPPY_TOGETHER);
    }

    @Override
    public void openManageMyAccount(Context activityContext) {
        // Uses the current session's patient and the caller's activity context, so the page opens
        // in the caller's task.
        activityContext.startActivity(createCommunityUpdateIntent(SessionState.getPatientContext(), activityContext, CommunityUpdateContext.MANAGEMYACCOUNT));
    }

    @Override
    public void openCommunityUrl(String entityId) {
        // There is no activity here, so the application context starts the page, and
        // FLAG_ACTIVITY_NEW_TASK is added as Android requires for a non-activity context. No
        // patient context is passed, and the page opens at the given entity.
        Context context = MyChartManager.getContext();
        context.startActivity(ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment(WEB_MODE, null,
                "Context", CommunityUpdateContext.MANAGEMYACCOUNT.getValue(), "EntityID", entityId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Intent createCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext) {
        // Builds the intent without starting it, leaving the caller to start it or add flags.
        return ComponentActivity.createIntent(context, AppointmentNavigator.createWebFragment(WEB_MODE, patientContext, "Context", communityUpdateContext.getValue()));
    }
}
