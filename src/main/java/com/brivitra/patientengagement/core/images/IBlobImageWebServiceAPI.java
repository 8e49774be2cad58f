/*
 * Declares the provider-photo request: the @Context argument supplies the patient session, and
 * each @Parameter argument becomes a request parameter, which GeneratedBlobImageWebServiceAPI
 * sends as SerID, OrganizationID and IsExternal.
 */
package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

interface IBlobImageWebServiceAPI {

    @WebRequest
    IWebService<ProviderBlobPhotoResponse> createProviderBlobPhotoRequest(@Context PatientContext patientContext, @Parameter String serId, @Parameter String organizationId, @Parameter boolean isExternal);
}
