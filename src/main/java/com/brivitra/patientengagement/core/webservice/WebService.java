/*
 * Describes one web request built through chained setters, then hands itself to a new
 * WebServiceTask when execute() runs. The content type, length, chunking, body and HTTP method all
 * come from the request processor, and parsing the body goes to the response processor, so both
 * should be set before execute(). Headers are merged when they are read: processor, authorization
 * and user-agent values first, then custom ones. While parsing, it also records community links
 * and a DXR-link flag from the response headers when the current organization supports
 * HAPPY_TOGETHER.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService<T> implements IWebService<T>, IWebServiceTaskDescriptor<T> {
    /**
     * Rebuilt on every parseResponse call and stays null until the first one.
     */
    private List<PEOrganizationInfo> communityLinks;
    private final String communityLinkStatusKey = "COMMUNITY_LINK_STATUS";
    /**
     * Link type that getCommunityLinks leaves out.
     */
    private final int communityLinkStatusType = 1;
    private final String linkSeparator = "~";
    private final String communityLinkHeaderName = "X-Epic-H2G-CommunityLinkHeader";
    /**
     * Filled by addParameter and passed to the request processor only when execute() calls
     * applyParameters.
     */
    private HashMap<String, Object> parameters = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();

    private String url;
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;

    private IWebRequestProcessor requestProcessor;
    private IWebResponseProcessor<T> responseProcessor;
    private String authorization;
    private String userAgent;
    /**
     * Set only while parsing a response for an organization with HAPPY_TOGETHER. Otherwise it
     * keeps its earlier value, false by default.
     */
    private boolean hasDxrLink;

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public void deliverResult(T result) {
        if (completeListener != null) {
            completeListener.onComplete(result);
        }
    }

    @Override
    public void deliverError(WebServiceFailedException e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    /**
     * Like isChunked, writeRequestBody and getHttpMethod, this delegates with no null check, so a
     * request processor must be set first.
     */
    @Override
    public long getContentLength() {
        return requestProcessor.getContentLength();
    }

    @Override
    public boolean isChunked() {
        return requestProcessor.isChunked();
    }

    @Override
    public void writeRequestBody(OutputStream output) throws WebServiceFailedException {
        requestProcessor.writeRequestBody(output);
    }

    @Override
    public void execute() {
        // Parameters reach the processor before the task gets this descriptor. Parameters added
        // after this call are not applied unless execute() runs again.
        applyParameters();
        new WebServiceTask<T>().execute(this);
    }

    @Override
    public IWebService<T> addParameter(String key, Object value) {
        parameters.put(key, value);
        return this;
    }

    @Override
    public IWebService<T> addHeader(String name, String value) {
        // Null or blank names and values are dropped without notice, so addHeader("X", " ") leaves
        // the headers unchanged.
        if (!StringUtils.isBlank(name) && !StringUtils.isBlank(value)) {
            headers.put(name, value);
        }
        return this;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> combinedHeaders = new HashMap<>();
        if (requestProcessor != null) {
            combinedHeaders.put("Content-type", requestProcessor.getContentType());
        }
        if (responseProcessor != null) {
            combinedHeaders.put("Accept", responseProcessor.getAcceptType());
        }
        if (authorization != null) {
            combinedHeaders.put("Authorization", authorization);
        }
        if(userAgent != null) {
            combinedHeaders.put("User-Agent", userAgent);
        }
        // Custom headers are copied last, so they replace built-ins of the same name:
        // addHeader("Accept", "text/plain") wins over the response processor's accept type.
        // HashMap keys are case-sensitive, so "accept" would add a second entry instead.
        for (String key : headers.keySet()) {
            combinedHeaders.put(key, headers.get(key));
        }
        return combinedHeaders;
    }

    @Override
    public IWebService<T> setUrl(String urlString) {
        url = urlString;
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public IWebService<T> setRequestProcessor(IWebRequestProcessor processor) {
        requestProcessor = processor;
        return this;
    }

    protected void applyParameters() {
        if (requestProcessor != null && parameters != null) {
            requestProcessor.setParameters(parameters);
        }
    }

    @Override
    public IWebService<T> setResponseProcessor(IWebResponseProcessor<T> processor) {
        responseProcessor = processor;
        return this;
    }

    @Override
    public IWebService<T> setAuthorization(String authorization) {
        this.authorization = authorization;
        return this;
    }

    @Override
    public T parseResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
        // Cleared first so that links from an earlier response never carry over.
        communityLinks = new ArrayList<>();
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        IPEOrganization peOrganization = organizationContext != null ? organizationContext.getOrganization() : null;

        // Community link information is only read for organizations that support Happy Together
        if (peOrganization != null && peOrganization.supportsFeature(SupportedFeature.HAPPY_TOGETHER)) {
            List<String> links = headers.get(communityLinkStatusKey);
            if (links != null && links.size() > 0) {
                // Only the first header value is read. It is split on "~", so "A~B" yields two
                // entries, and any piece equal to the community link header name is skipped.
                for (String link : links.get(0).split(linkSeparator)) {
                    if (!link.equals(communityLinkHeaderName)) {
                        communityLinks.add(new PEOrganizationInfo(link));
                    }
                }
            }

            List<String> hasDxrLink = headers.get("COMMUNITY_HAS_DXR_LINK");
            // True only for a first value equal to "true" ignoring case, such as "TRUE"; "yes" or
            // a missing header gives false.
            this.setHasDxrLink(hasDxrLink != null && hasDxrLink.size() > 0 && !StringUtils.isBlank(hasDxrLink.get(0)) && hasDxrLink.get(0).equalsIgnoreCase("true"));
        }
        // The body itself is handed to the response processor whether or not the organization
        // supports HAPPY_TOGETHER.
        return responseProcessor.parseResponse(stream, headers);
    }

    public List<PEOrganizationInfo> getCommunityLinks() {
        // Builds a new list from the links of the latest parseResponse and leaves out entries of
        // link type 1.
        List<PEOrganizationInfo> communityLinks = new ArrayList<>();
        for (PEOrganizationInfo communityLink : this.communityLinks) {
            if (communityLink.getLinkType() != this.communityLinkStatusType) {
                communityLinks.add(communityLink);
            }
        }
        return communityLinks;
    }

    private void setHasDxrLink(boolean hasDxrLink) {
        this.hasDxrLink = hasDxrLink;
    }

    public boolean hasDxrLink() {
        return hasDxrLink;
    }

    @Override
    public IWebService<T> setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public String getHttpMethod() {
        return requestProcessor.getHttpMethod();
    }
}
