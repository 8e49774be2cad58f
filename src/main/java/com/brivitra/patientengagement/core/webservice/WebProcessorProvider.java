/*
 * Picks the processor pair a web service uses. Get maps to GetRequestProcessor and every other
 * format to a JSON POST, while responses are always read as JSON into the requested class. The
 * JSON request processor builds its body when setParameters is called and reports that body's
 * length, which WebServiceTask uses for fixed-length streaming. Both directions use UTF-8 and a
 * fresh Gson from GsonUtil on each use.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Hands out the request and response processors for each format. JSON goes through GsonUtil's
 * Gson, so dates travel as "/Date(ms)/".
 */
public final class WebProcessorProvider {

    private WebProcessorProvider() {
    }

    public static IWebRequestProcessor getRequestProcessor(RequestFormat format) {
        if (format == RequestFormat.Get) {
            return new GetRequestProcessor();
        }
        // Any format but Get, including null, falls through to JSON.
        return new JsonRequestProcessor();
    }

    /**
     * The context is the session the call is made for; JSON models read nothing from it.
     */
    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> responseClass, UserContext context) {
        // The format is not checked, since JSON is the only ResponseFormat value.
        return new JsonResponseProcessor<>(responseClass);
    }

    /**
     * POSTs the parameters as one JSON object; parameters with a null value are left out.
     */
    private static class JsonRequestProcessor implements IWebRequestProcessor {
        /**
         * An empty JSON object until setParameters runs, so a request sent without parameters
         * still has a valid body.
         */
        private byte[] body = "{}".getBytes(StandardCharsets.UTF_8);

        @Override
        public String getContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public long getContentLength() {
            // A byte count, not a character count, so multi-byte UTF-8 text matches what
            // fixed-length streaming expects.
            return body.length;
        }

        @Override
        public boolean isChunked() {
            return false;
        }

        @Override
        public void writeRequestBody(OutputStream output) throws WebServiceFailedException {
            try {
                output.write(body);
            } catch (IOException e) {
                // Write failures are reported as network errors, the same type WebServiceTask
                // gives to any IOException.
                throw new WebServiceFailedException(WebServiceExceptionType.NETWORK_ERROR, e);
            }
        }

        @Override
        public void setParameters(Map<String, Object> parameters) {
            // The body is built here, before the connection opens, so its length is known ahead of
            // the write. Calling setParameters again replaces the body.
            body = GsonUtil.createGson().toJson(parameters).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }
    }

    private static class JsonResponseProcessor<T> implements IWebResponseProcessor<T> {
        private final Class<T> responseClass;

        JsonResponseProcessor(Class<T> responseClass) {
            this.responseClass = responseClass;
        }

        @Override
        public String getAcceptType() {
            return "application/json";
        }

        @Override
        public T parseResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
            try {
                // WebServiceTask closes the stream after this returns, which also releases the
                // reader.
                return GsonUtil.createGson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), responseClass);
            } catch (JsonParseException e) {
                // Gson reports read failures as JsonIOException, a JsonParseException subclass, so
                // a stream that breaks mid-body is also reported here as PARSE_ERROR.
                throw new WebServiceFailedException(WebServiceExceptionType.PARSE_ERROR, e);
            }
        }
    }
}
