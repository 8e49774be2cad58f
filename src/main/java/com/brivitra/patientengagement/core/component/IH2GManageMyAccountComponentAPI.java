package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * isEnabled() gates openManageMyAccount and openCommunityUrl, which both act on the logged-in
 * patient. createCommunityUpdateIntent states no such precondition and takes an explicit patient
 * context instead. The page it opens is chosen by a CommunityUpdateContext constant.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {
    /**
     * Returns true if the Manage My Account is accessible for the logged in (i.e. current) {@link com.brivitra.patientengagement.core.session.PatientContext patient}.
     * <p><i>View methods are asynchronous. It is recommended that they be called on a background thread.</i></p>
     *
     * @return True if the manage my account is supported by the current IUserContext and version of server.
     */
    boolean isEnabled();

    /**
     * Open Manage My Account for the logged in (i.e. current) patient.
     * <p><b>Note:</b> Must call this method after {@link #isEnabled()} returns true.</p>
     *
     * @param activityContext The context from which to start the Manage My Account intent.
     */
    void openManageMyAccount(Context activityContext);

    /**
     * Open Community Details for the logged in (i.e. current) patient.
     * <p><b>Note:</b> Must call this method after {@link #isEnabled()} returns true.</p>
     *
     * @param entityId for the community that needs to be launched.
     */
    void openCommunityUrl(String entityId);

    /**
     * Creates an intent to open the community update page for the given {@link com.brivitra.patientengagement.core.session.PatientContext patient}.
     *
     * @param patientContext The patient to open the community update page for.
     * @param context The context used to create the intent.
     * @param communityUpdateContext The community update page to open.
     * @return An intent that opens the community update page.
     */
    Intent createCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext);

    /**
     * Various community update context urls for mychart server.
     */
    enum CommunityUpdateContext {
        /**
         * Each constant maps to the server page segment returned by getValue(). Constant names and
         * segments differ: ALLERGIES sends "snapshot" and TESTRESULT sends "labs".
         */
        ALLERGIES("snapshot"),
        HEALTHISSUES("healthissues"),
        APPOINTMENTS("appointments"),
        TESTRESULT("labs"),
        MEDICATION("medslist"),
        MANAGEMYACCOUNT("communitylinked");

        /**
         * Set once in the constructor and never reassigned, so getValue() is stable for each
         * constant.
         */
        private String communityUpdateContextURL;

        CommunityUpdateContext(String communityUpdateContextURL) {
            this.communityUpdateContextURL = communityUpdateContextURL;
        }

        /**
         * Returns the page segment, not the constant name. Use this rather than name() when
         * building the server request.
         */
        public String getValue() { return communityUpdateContextURL; }
    }
}
