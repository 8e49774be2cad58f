/*
 * Lists the activities the Now screen can offer. Each constant is tied through its serialized
 * name, such as WB_RESULTS, to a feature descriptor string, and is backed by a component API
 * fetched from the ComponentAPIProvider singleton. Constants override only what differs: display
 * name, icon, launch fragment, patient and encounter security checks, alert types and deep link
 * handling. The base methods supply closed defaults: no access, no fragment, the missing icon,
 * null alert lists and a deep link call that does nothing. Every override looks its component up
 * again on each call, so a component absent at that moment makes a check return false and a
 * launcher return null.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each constant is its own anonymous subclass. getDefaultName is the only method every constant
 * has to define; everything else may fall back to the defaults at the bottom of the enum.
 */
public enum NowActivityType {

    /**
     * The serialized name is what Gson reads and writes for this constant. It is also the
     * descriptor that enumFromActivity matches against.
     */
    @SerializedName(value="WB_PROBLEMS")
    Problems {
        @Override
        public String getDefaultName(Context context) {
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }
        @Override
        public int getIcon() {
            return R.drawable.wp_now_tab_icon_problems;
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            // The component is fetched fresh on each call rather than held in a field, so the
            // result follows whatever component is registered right now.
            IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            // With no problem list component there is nothing to show, and the caller gets the
            // same null that activities without a fragment return.
            if (problemListAPI == null) {
                return null;
            }
            return problemListAPI.createEncounterFragment(currentEncounter);
        }
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListAPI == null) {
                return false;
            }
            // Only ACCESS_ALLOWED grants the activity; every other access result counts as denied.
            return (problemListAPI.getPatientAccessStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext currentEncounter) {
            IProblemListComponentAPI problemListAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListAPI == null) {
                return false;
            }
            return (problemListAPI.getEncounterAccessStatus(currentEncounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        // Problems is the only constant that answers true here; all others keep the base false.
        @Override
        public boolean isButtonPlus() {
            return true;
        }
    },

    @SerializedName(value="WB_MEDICATIONS")
    Medications {
        @Override
        public String getDefaultName(Context context) {
            // Starts empty so that a missing organization context or organization falls through to
            // the packaged label.
            String customString = "";
            if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                customString = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.Medications);
            }
            // A blank organization string and no organization at all both end here and use the
            // built-in medications label; only a non-blank custom string replaces it.
            if (StringUtils.isBlank(customString)) {
               return context.getResources().getString(R.string.wp_now_activity_name_medications);
            } else {
                return customString;
            }
        }
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            IMedicationsComponentAPI medsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medsAPI == null) {
                return null;
            }
            return medsAPI.createEncounterFragment(currentEncounter);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // When bridging is enabled the patient check returns false, whatever access status the
            // medications component would give. Without a bridging component it is not enabled.
            IMedicationsBridgingComponentAPI bridgingAPI = ComponentAPIProvider.getInstance().getComponentAPI(
                    ComponentAPIKey.MedicationsBridging,
                    IMedicationsBridgingComponentAPI.class);
            boolean bridgingEnabled = bridgingAPI != null && bridgingAPI.isBridgingEnabled();
            if (bridgingEnabled) {
                return false;
            }
            // Reached only when bridging is off. The encounter check below never consults
            // bridging, so with bridging on an encounter can still grant Medications while the
            // patient check denies it.
            IMedicationsComponentAPI medsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medsAPI == null) {
                return false;
            }
            return (medsAPI.getPatientAccessStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            IMedicationsComponentAPI medsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medsAPI == null) {
                return false;
            }
            return (medsAPI.getEncounterAccessStatus(encounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }
    },

    @SerializedName(value="WB_SCHEDULE")
    Schedule {
        // Schedule and CareTeam are the only constants that report themselves as widgets.
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        public String getDefaultName(Context context) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }
        @Override
        public int getIcon() {
            // The same missing-icon drawable the base getIcon returns, so Schedule shows no
            // dedicated icon.
            return R.drawable.wp_now_icon_missing;
        }
        // Schedule does not override hasSecurityForPatient, so the patient check falls to the base
        // and is always false; only this encounter check can grant it.
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {

            IHappeningSoonComponentAPI happeningSoonAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonAPI == null) {
                return false;
            }
            return (happeningSoonAPI.getEncounterAccessStatus(encounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            IHappeningSoonComponentAPI happeningSoonAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonAPI == null) {
                return null;
            }
            return happeningSoonAPI.createEncounterFragment(currentEncounter);
        }
    },

    /**
     * CareTeam keeps the base getIcon and so shows the missing-icon drawable, although it has its
     * own tab icon in NowContextType.
     */
    @SerializedName(value="WB_CARETEAM")
    CareTeam {
        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        public String getDefaultName(Context context) {
            return context.getResources().getString(R.string.wp_now_activity_name_care_team);
        }
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamAPI == null) {
                return false;
            }
            return (careTeamAPI.getPatientAccessStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamAPI == null) {
                return false;
            }
            return (careTeamAPI.getEncounterAccessStatus(encounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamAPI == null) {
                return null;
            }
            return careTeamAPI.createEncounterFragment(currentEncounter);
        }
    },

    @SerializedName(value="WB_RESULTS")
    Results {
        @Override
        public String getDefaultName(Context context) {
            // Same lookup as Medications but for the TestResults custom string; an empty or
            // missing value falls back to the results label.
            String customString = "";
            if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                customString = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.TestResults);
            }
            if (StringUtils.isBlank(customString)) {
                return context.getResources().getString(R.string.wp_now_activity_name_results);
            } else {
                return customString;
            }
        }
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsAPI == null) {
                return null;
            }
            return testResultsAPI.createEncounterFragment(currentEncounter);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsAPI == null) {
                return false;
            }
            return (testResultsAPI.getPatientAccessStatus(encounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // The patient check asks the results-specific access status, not the general patient
            // status used by the other components.
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsAPI == null) {
                return false;
            }
            return (testResultsAPI.getResultsAccessStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
        }

        // Results is the only constant with alert types. Both inpatient and outpatient new-lab
        // alerts belong to it, and every other constant returns null from the base.
        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes(){
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB,
                    IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        // Within an encounter only new inpatient lab alerts count, a one-item subset of
        // getAlertTypes.
        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes(){
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }
    },

    @SerializedName(value="WB_EDUCATION")
    Education {
        @Override
        public String getDefaultName(Context context) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }
        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
            IEducationComponentAPI educationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationAPI == null) {
                return null;
            }
            return educationAPI.createEncounterFragment(currentEncounter);
        }
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IEducationComponentAPI educationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationAPI == null) {
                return false;
            }
            return (educationAPI.getPatientAccessStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED);
        }
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            IEducationComponentAPI educationAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationAPI == null) {
                return false;
            }
            return (educationAPI.getEncounterAccessStatus(encounter) == ComponentAccessResult.ACCESS_ALLOWED);
        }
    },

    /**
     * Custom has no launch fragment; getLaunchFragment stays at the base null and the activity
     * opens through launchDeepLinkActivity instead.
     */
    @SerializedName(value="WB_CUSTOM_FDI")
    Custom {
        @Override
        public String getDefaultName(Context context) {
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public void launchDeepLinkActivity(Context context, String deeplink) {
            // When no deep link component is registered the call does nothing and the link is
            // dropped without any notice.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                deepLinkComponentAPI.handleDeepLink(context, deeplink);
            }
        }

        // Custom is granted for every patient and encounter without consulting any component.
        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return true;
        }
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            return true;
        }
    };

    /**
     * Defaults used by every constant that does not override them.
     */
    public boolean isWidget() {
        return false;
    }
    /**
     * Null, not an empty list, stands for no alert types. Code iterating the result without a null
     * check fails for every constant except Results.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes(){return null;}
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes(){return null;}

    public boolean isButtonPlus() {
        return false;
    }

    public int getIcon() {
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Every constant must supply its own name; the Medications and Results versions may return an
     * organization-defined string instead of a packaged one.
     */
    public abstract String getDefaultName(Context context);

    // Reads the serialized name annotated on the enum constant.
    public static String getFeatureActivityDescriptor(NowActivityType key){
        // Enum constants are public static fields named by name(), so getField finds each declared
        // constant. The catch covers a name with no matching field.
        try
        {
            SerializedName annotation = NowActivityType.class.getField(key.name()).getAnnotation(SerializedName.class);
            if (annotation != null) {
                return annotation.value();
            }
            else {
                // A constant without SerializedName has no descriptor and is skipped by
                // enumFromActivity.
                return null;
            }
        }
        catch (NoSuchFieldException exception)
        {
            return null;
        }
    }

    public static NowActivityType enumFromActivity(String featureActivityText) {
        // Blank input returns null before any scan is made.
        if (StringUtils.isBlank(featureActivityText)) {
            return null;
        }

        // Scans constants in declaration order and ignores case, so "wb_results" yields Results. A
        // string matching no descriptor returns null.
        for (NowActivityType enumValue: values()) {
            String descriptor = getFeatureActivityDescriptor(enumValue);
            if (descriptor != null && descriptor.equalsIgnoreCase(featureActivityText)) {
                return enumValue;
            }
        }

        return null;
    }

    /**
     * Closed defaults. A constant that does not override a check is denied, and one without a
     * launcher yields null.
     */
    public boolean hasSecurityForPatient(PatientContext context) {
        return false;
    }
    public boolean hasSecurityForEncounter(EncounterContext context) {
        return false;
    }
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext currentEncounter) {
        return null;
    }

    /**
     * Does nothing by default; only Custom overrides it.
     */
    public void launchDeepLinkActivity(Context context, String deeplink) {}
}
