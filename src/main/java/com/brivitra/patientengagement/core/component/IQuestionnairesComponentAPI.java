package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * No access check is declared on this interface. contextId is interpreted according to
 * contextType, so the two must always be passed as a matching pair.
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {
    /**
     * Create a questionnaire intent for the given context using the given {@link Context}.
     * 
     * @param patientContext    The {@link PatientContext patient context} for the component to be displayed in.
     * @param activityContext      A {@link Context} used for starting the concrete questionnaire view.
     * @param questionnaireId   The id of the questionnaire to be launched.
     * @param contextId         The id of the context of the questionnaire. The type of this id is determined in the contextType parameter.
     * @param contextType       The type of the id in the contextId parameter.
     * @return A Questionnaire intent for the given patient context.
     */
    Intent createQuestionnaireIntent(PatientContext patientContext, Context activityContext, String questionnaireId, String contextId, String contextType);
}
