/*
 * Runs a descriptor's HTTP exchange on a shared thread pool and posts the outcome to the main
 * Looper. exchange returns either the parsed T or a WebServiceFailedException instead of throwing.
 * execute's main-thread runnable tells the two apart with instanceof and calls deliverError or
 * deliverResult. The connection is disconnected on every path, and the request and response
 * streams are closed even when writing or parsing fails.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one HTTP exchange for a descriptor on a background thread and delivers the parsed result,
 * or a WebServiceFailedException, on the main thread.
 */
class WebServiceTask<T> {
    /**
     * A cached pool starts a new thread when all are busy and reuses idle ones, so concurrent
     * calls don't queue behind a slow one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    void execute(final IWebServiceTaskDescriptor<T> descriptor) {
        // The handler is bound to the main Looper whatever thread calls execute, so delivery
        // always happens on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. exchange turns exceptions into a returned value, so the
                // post below still happens when the call fails.
                final Object outcome = exchange(descriptor);
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // A null parse result is not an instance of the exception, so it is
                        // delivered through deliverResult.
                        if (outcome instanceof WebServiceFailedException) {
                            descriptor.deliverError((WebServiceFailedException) outcome);
                        } else {
                            descriptor.deliverResult((T) outcome);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the parsed result, or the WebServiceFailedException that describes the failure.
     */
    private Object exchange(IWebServiceTaskDescriptor<T> descriptor) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(descriptor.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            String method = descriptor.getHttpMethod();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : descriptor.getHeaders().entrySet()) {
                // Headers with a null value are not set at all.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only GET goes without a body; every other method, such as the JSON POST, writes one.
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                if (descriptor.isChunked()) {
                    // A chunk length of 0 lets HttpURLConnection use its default chunk size.
                    connection.setChunkedStreamingMode(0);
                } else {
                    // In fixed-length mode the bytes written must match getContentLength exactly.
                    // A mismatch raises an IOException, which is reported as NETWORK_ERROR.
                    connection.setFixedLengthStreamingMode(descriptor.getContentLength());
                }
                OutputStream output = connection.getOutputStream();
                try {
                    descriptor.writeRequestBody(output);
                } finally {
                    // Closing finishes the request body before the response code is read.
                    output.close();
                }
            }

            // getResponseCode sends the request if it has not gone yet, so a GET connects here.
            int code = connection.getResponseCode();
            // 401 and 403 are checked before the 2xx range so they get their own type. For
            // example, 404 or 500 give SERVER_ERROR, while 204 goes on to parsing.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                return new WebServiceFailedException(WebServiceExceptionType.UNAUTHORIZED, "HTTP " + code);
            } else if (code < 200 || code >= 300) {
                return new WebServiceFailedException(WebServiceExceptionType.SERVER_ERROR, "HTTP " + code);
            }
            InputStream input = connection.getInputStream();
            try {
                // The response headers are passed to the parser as well, for processors that read
                // them.
                return descriptor.parseResponse(input, connection.getHeaderFields());
            } finally {
                input.close();
            }
        } catch (WebServiceFailedException e) {
            // Failures raised by the descriptor itself are returned unchanged, keeping their type.
            return e;
        } catch (IOException e) {
            // Covers malformed URLs, timeouts and broken connections, all of which are
            // IOExceptions.
            return new WebServiceFailedException(WebServiceExceptionType.NETWORK_ERROR, e);
        } catch (RuntimeException e) {
            // A malformed answer, e.g. a community link header that does not parse.
            return new WebServiceFailedException(WebServiceExceptionType.PARSE_ERROR, e);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns for error status codes.
                connection.disconnect();
            }
        }
    }
}
