package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

/**
 * Declares the extensible link request. GeneratedInlineEducationWebServiceAPI supplies its
 * implementation.
 */
public interface IInlineEducationWebServiceAPI {

    @WebRequest
    IWebService<WebUrl> createExtensibleLinkService(@Context PatientContext context);

    @WebRequest
    IWebService<WebUrl> createExtensibleLinkService(@Context EncounterContext context);
}
