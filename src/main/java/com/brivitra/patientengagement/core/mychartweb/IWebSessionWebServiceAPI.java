package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

import java.util.List;

/**
 * Declares the web-session requests: a login token or a MyChart URL for a web page, each for a
 * patient or a user context. GeneratedWebSessionWebServiceAPI supplies the implementation.
 * The annotation Parameter is written in full, since the model class Parameter has the same name.
 */
public interface IWebSessionWebServiceAPI {

    @WebRequest
    IWebService<GetLoginTokenResponse> createLoginTokenService(@Context PatientContext context,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String desiredBedrockLocation,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter List<Parameter> desiredSSOParams,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String access,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String websiteName,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter boolean isSamlSync,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String orgID);

    @WebRequest
    IWebService<GetLoginTokenResponse> createLoginTokenService(@Context UserContext context,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String desiredBedrockLocation,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter List<Parameter> desiredSSOParams,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String access,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String websiteName,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter boolean isSamlSync,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String orgID);

    @WebRequest
    IWebService<GetMyChartUrlResponse> createMyChartUrlService(@Context PatientContext context,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String desiredBedrockLocation,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String websiteName,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String access,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter List<Parameter> parameters);

    @WebRequest
    IWebService<GetMyChartUrlResponse> createMyChartUrlService(@Context UserContext context,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String desiredBedrockLocation,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String websiteName,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter String access,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter List<Parameter> parameters);
}
