/*
 * Turns MyChartWebArgs into the two web-session requests that GeneratedWebSessionWebServiceAPI
 * builds: the web page URL and the login token. Both factory methods first call getContext, which
 * rejects unusable args. They then pass the args' mode and parameters through unchanged.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Builds the web-session requests for a web page's args. The patient-context overload is chosen
 * explicitly when the args have a patient context, since PatientContext extends UserContext and
 * overloads are resolved on the static type. The args carry no access or website name, so both
 * are sent as null.
 */
final class WebSessionWebServiceAPIHelper {

    private WebSessionWebServiceAPIHelper() {
    }

    /**
     * Null without args or without a signed-in user for them.
     */
    static IWebService<GetMyChartUrlResponse> getMyChartUrlService(MyChartWebArgs args) {
        UserContext context = getContext(args);
        if (context == null) {
            return null;
        }
        // args.getPatientContext() is passed here rather than context, because context is declared
        // as UserContext and would select the user overload.
        if (args.getPatientContext() != null) {
            return GeneratedWebSessionWebServiceAPI.getInstance().createMyChartUrlService(args.getPatientContext(),
                    args.getMode(), null, null, args.getParameters());
        }
        return GeneratedWebSessionWebServiceAPI.getInstance().createMyChartUrlService(args.getUserContext(),
                args.getMode(), null, null, args.getParameters());
    }

    /**
     * Null without args or without a signed-in user for them.
     */
    static IWebService<GetLoginTokenResponse> getLoginTokenService(MyChartWebArgs args) {
        UserContext context = getContext(args);
        if (context == null) {
            return null;
        }
        if (args.getPatientContext() != null) {
            // In this request the parameters come before the two nulls and the false flag. The
            // organization id is read from context, so with a patient context the token is
            // requested in that context's organization.
            return GeneratedWebSessionWebServiceAPI.getInstance().createLoginTokenService(args.getPatientContext(),
                    args.getMode(), args.getParameters(), null, null, false, context.getOrganization().getId());
        }
        // Without a patient context, context is the args' user context itself, so the organization
        // is the user's.
        return GeneratedWebSessionWebServiceAPI.getInstance().createLoginTokenService(args.getUserContext(),
                args.getMode(), args.getParameters(), null, null, false, context.getOrganization().getId());
    }

    /**
     * The context the request is made for: the patient context when there is one, else the user
     * context. Null without a user context or when its user is no longer signed in, since the
     * request reads the user's token; a found user means its organization is found too.
     */
    private static UserContext getContext(MyChartWebArgs args) {
        // A missing user context gives null even when a patient context is present.
        if (args == null || args.getUserContext() == null) {
            return null;
        }
        UserContext context = args.getPatientContext() != null ? args.getPatientContext() : args.getUserContext();
        // When there is a patient context, only that context's user is checked; the args' user
        // context's user is not.
        return context.getUser() == null ? null : context;
    }
}
