/*
 * Describes the encounter context the Now screen is shown in: None, serialized as "0", or
 * Inpatient, serialized as "1". For that context it supplies the icons, animations, labels and
 * formatted text the screen draws. Inpatient overrides almost every hook, while None supplies only
 * tab icons, tab names and its identifier. The rest falls to base defaults that return 0 for
 * resource ids and empty text. Tab icons and names are chosen per NowActivityType constant.
 * getValueFromString maps the serialized string back to a constant by reading the SerializedName
 * annotations through getStringFromValue.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public enum NowContextType {

    @SerializedName(value="0")
    None {
        @Override
        public int getGenericErrorMessage() {
            return 0;
        }

        @Override
        public String uniqueIdentifier() {
            return "NONE";
        }

        @Override
        public int getTabIcon(NowActivityType activityType) {
            int iconId = 0;
            // The switch has no default, so Schedule and Custom keep iconId 0 and get no tab icon.
            switch (activityType) {
                case CareTeam:
                    iconId = R.drawable.wp_now_tab_icon_careteam;
                    break;
                case Medications:
                    iconId = R.drawable.wp_now_tab_icon_medications;
                    break;
                case Education:
                    iconId = R.drawable.wp_now_tab_icon_education;
                    break;
                case Results:
                    iconId = R.drawable.wp_now_tab_icon_testresults;
                    break;
                case Problems:
                    iconId = R.drawable.wp_now_tab_icon_problems;
                    break;
            }
            return iconId;
        }

        @Override
        public int getTabName(NowActivityType activityType) {
            int nameId;
            // Education, Schedule and Custom share the default label. This differs from
            // getTabIcon, where Education has its own icon.
            switch (activityType) {
                case CareTeam:
                    nameId = R.string.wp_now_tab_label_care_team_no_context;
                    break;
                case Medications:
                    nameId = R.string.wp_now_tab_label_medications_no_context;
                    break;
                case Results:
                    nameId = R.string.wp_now_tab_label_test_results_no_context;
                    break;
                case Problems:
                    nameId = R.string.wp_now_tab_label_problems_list_no_context;
                    break;
                default:
                    nameId = R.string.wp_now_tab_label_default_no_context;
            }
            return nameId;
        }
    },

    @SerializedName(value="1")
    Inpatient {
        @Override
        public CharSequence getShortDescription(Context context, PatientContext patientContext) {
            // A null context yields empty text rather than a string lookup that would fail.
            if (context == null) {
                return "";
            }

            // When viewing another patient, that patient's display name goes into the proxy
            // template. If the name is blank, the nameless proxy string is used instead.
            if (patientContext != null && patientContext.isPatientChanged()) {
                String displayName = getPatientDisplayName(patientContext);
                if (!StringUtils.isBlank(displayName)) {
                    return StringUtils.getFormattedString(context, R.string.wp_now_encounter_short_description_inpatient_proxy, displayName);
                }
                return context.getString(R.string.wp_now_encounter_short_description_inpatient_proxy_no_name);
            }

            return context.getString(R.string.wp_now_encounter_short_description_inpatient);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public CharSequence getActivityHeader(Context context, PatientContext patientContext) {
            if (context == null) {
                return "";
            }
            // Same proxy choice as getShortDescription, but the name is passed straight to
            // getString as the format argument.
            if (patientContext != null && patientContext.isPatientChanged()) {
                String displayName = getPatientDisplayName(patientContext);
                if (!StringUtils.isBlank(displayName)) {
                    return context.getString(R.string.wp_now_inpatient_activities_header_proxy, displayName);
                }
                return context.getString(R.string.wp_now_inpatient_activities_header_proxy_no_name);
            }

            return context.getString(R.string.wp_now_inpatient_activities_header);
        }

        @Override
        public int getWelcomeHeaderAnimation() {
            return R.raw.inpatient_welcome_header_reveal_animation;
        }

        @Override
        public int getHeaderBackgroundAnimation() {
            // Picks the animation from the device's local hour. Hours 5 to 9 give morning and 10
            // to 17 afternoon; everything else gives evening, so 04:30 and 22:00 both fall in the
            // evening.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (hour >= 5 && hour < 10) {
                return R.raw.inpatient_header_animation_morning;
            } else if(hour >= 10 && hour < 18) {
                return R.raw.inpatient_header_animation_afternoon;
            } else {
                return R.raw.inpatient_header_animation_evening;
            }
        }

        @Override
        public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter encounter) {
            // A null patientContext gives a blank name, and the && then stops before
            // isPatientChanged, so the no-patient greeting is returned without a null dereference.
            String patientName = getPatientDisplayName(patientContext);
            // The personal greeting is used only for the user's own account with a known name;
            // another patient's account always gets the generic greeting.
            if (!StringUtils.isBlank(patientName) && !patientContext.isPatientChanged()) {
                return context.getString(R.string.wp_now_welcome_greeting, patientName);
            }
            return context.getString(R.string.wp_now_welcome_greeting_no_patient);
        }

        @Override
        public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter encounter) {
            if (context == null) {
                return "";
            }
            String locationName = null;
            if (encounter != null) {
                locationName = encounter.getLocationName();
            }
            // For another patient's account the bare location name is returned without a template.
            // It is null when there is no encounter. Without a patient context the header is
            // templated as for the user's own account.
            if (patientContext != null && patientContext.isPatientChanged()) {
                return locationName;
            }
            // A blank location name gets the no-location header rather than a template with an
            // empty slot.
            if (StringUtils.isBlank(locationName)) {
                return context.getString(R.string.wp_now_welcome_header_no_location);
            }
            return context.getString(R.string.wp_now_welcome_header, locationName);
        }

        @Override
        public int getStartDateIcon() {
            return R.drawable.wp_now_icon_inpatient_start;
        }

        // The admitted label is the same whether or not the user is in the patient's own account.
        @Override
        public CharSequence getStartDateLabel(Context context, boolean inPatientsAccount) {
            return context.getString(R.string.wp_now_admitted);
        }

        @Override
        public CharSequence getStartDateString(Context context, Date date) {
            if (date == null) {
                return "";
            }

            // Formatted in the default locale's medium date style, with no time part.
            DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

            return sdf.format(date);
        }

        @Override
        public int getEndDateIcon() {
            return R.drawable.wp_now_icon_inpatient_end;
        }

        @Override
        public CharSequence getEndDateLabel(Context context, boolean inPatientsAccount) {
            // inPatientsAccount selects the account-specific wording of the estimated discharge
            // label.
            if(inPatientsAccount){
                return context.getString(R.string.wp_now_est_discharge_acc_label);
            }
            return context.getString(R.string.wp_now_est_discharge);
        }

        @Override
        public CharSequence getEndDateString(Context context, Date date) {
            if (date == null) {
                return "";
            }

            // Today's midnight in local time is the cutoff. A date of yesterday 23:00 is before it
            // and hidden, while today 08:00 or any later date is shown.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            // An estimated discharge date before today is not shown.
            if (now.getTime().after(date)) {
                return "";
            }

            // Same medium date style as getStartDateString, so admission and discharge dates read
            // alike.
            DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

            return sdf.format(date);
        }

        @Override
        public int getHeaderIcon() {
            return R.drawable.wp_now_icon;
        }

        @Override
        public int getGenericErrorMessage() {
            return R.string.wp_now_context_inpatient_generic_error;
        }

        @Override
        public int getFooterImageLeft() {
            return R.drawable.wp_now_context_inpatient_footer_left;
        }

        @Override
        public int getFooterImageRight() {
            return R.drawable.wp_now_context_inpatient_footer_right;
        }

        @Override
        public int getTabIcon(NowActivityType activityType) {
            // Inpatient uses one icon for every activity type, unlike None, which picks per
            // activity.
            return R.drawable.wp_now_context_inpatient;
        }

        @Override
        public int getTabName(NowActivityType activityType) {
            int nameId;
            // Education, Schedule and Custom fall to the default inpatient tab label.
            switch (activityType) {
                case CareTeam:
                    nameId = R.string.wp_now_tab_label_care_team_inpatient;
                    break;
                case Medications:
                    nameId = R.string.wp_now_tab_label_medications_inpatient;
                    break;
                case Results:
                    nameId = R.string.wp_now_tab_label_test_results_inpatient;
                    break;
                case Problems:
                    nameId = R.string.wp_now_tab_label_problems_list_inpatient;
                    break;
                default:
                    nameId = R.string.wp_now_tab_label_default_inpatient;
            }
            return nameId;
        }

        @Override
        public CharSequence getOtherActivityListTitle(Context context){
            if(context == null){
                return "";
            }

            return context.getString(R.string.wp_now_inpatient_other_activities_header);
        }

        @Override
        public String uniqueIdentifier() {
            return "INPATIENT";
        }
    };

    public static NowContextType getValueFromString(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        // Matching is exact and case-sensitive against "0" or "1". Any other string, such as "01",
        // returns null.
        for (NowContextType oneValue: values()) {
            if (key.equals(getStringFromValue(oneValue))) {
                return oneValue;
            }
        }

        return null;
    }

    // Reads the serialized name annotated on the enum constant.
    public static String getStringFromValue(NowContextType key){
        // Enum constants are public static fields, so looking one up by name() finds it. A
        // constant without SerializedName gives null and can never be matched by
        // getValueFromString.
        try
        {
            SerializedName annotation = NowContextType.class.getField(key.name()).getAnnotation(SerializedName.class);
            if (annotation != null) {
                return annotation.value();
            }
            else {
                return null;
            }
        }
        catch (NoSuchFieldException exception)
        {
            return null;
        }
    }

    public int getIcon() {
        return 0;
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        return "";
    }

    // Prefers the patient's nickname, falling back to the name.
    protected String getPatientDisplayName(PatientContext patientContext) {
        // With no patient context or no patient the name is empty. Callers treat that as blank and
        // switch to their nameless wording.
        if (patientContext == null) {
            return "";
        }

        IPEPatient patient = patientContext.getPatient();
        String displayName = "";
        if (patient != null) {
            // The nickname wins; the full name is used only when the nickname is blank.
            displayName = patient.getNickname();
            if (StringUtils.isBlank(displayName)) {
                displayName = patient.getName();
            }
        }

        return displayName;
    }

        /**
         * Base defaults: 0 means no resource and empty text means nothing to show. None relies on
         * all of these.
         */
        public int getEndDateIcon() {return 0;}

        public CharSequence getEndDateLabel(Context context, boolean inPatientsAccount){return "";}

        public CharSequence getEndDateString(Context context, Date date){return "";}

        public int getFooterImageLeft() {
            return 0;
        }

        public int getFooterImageRight() {
            return 0;
        }

        public int getHeaderBackgroundAnimation(){
            return 0;
        }

        public int getHeaderIcon(){
            return 0;
        }

        /**
         * Both constants must supply an error message id and an identifier; None returns 0 for the
         * message.
         */
        public abstract int getGenericErrorMessage();
        public abstract String uniqueIdentifier();

        public int getWelcomeHeaderAnimation(){
            return 0;
        }

        public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter currentEncounter){
            return "";
        }

        public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter currentEncounter){
            return "";
        }

        public CharSequence getActivityHeader(Context context, PatientContext patientContext){
            return "";
        }

        public int getStartDateIcon(){
            return 0;
        }

        public CharSequence getStartDateLabel(Context context, boolean inPatientsAccount){
            return "";
        }

        public CharSequence getStartDateString(Context context, Date date){
            return "";
        }

        public CharSequence getOtherActivityListTitle(Context context){
            return "";
        }

        /**
         * Both constants override the tab icon and name, so these base zeros are reached only by a
         * constant that overrides neither.
         */
        public int getTabIcon(NowActivityType activityType) {
            return 0;
        }

        public int getTabName(NowActivityType activityType) {
            return 0;
        }
}
