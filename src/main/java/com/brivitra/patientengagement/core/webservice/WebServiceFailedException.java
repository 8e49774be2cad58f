/*
 * Carries a failure type, an optional cause and optional detail text for a failed web service
 * call. It extends Throwable rather than RuntimeException, so it is a checked exception that
 * callers must declare or catch.
 */
package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Throwable {
    private final WebServiceExceptionType type;
    private final Throwable cause;
    private final String detail;

    public WebServiceFailedException(WebServiceExceptionType type) {
        this(type, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String detail) {
        this(type, null, detail);
    }

    public WebServiceFailedException(WebServiceExceptionType type, Throwable cause) {
        this(type, cause, null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, Throwable cause, String detail) {
        super(cause);
        this.type = type;
        this.cause = cause;
        this.detail = detail;
    }

    public WebServiceExceptionType getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String getMessage() {
        // Built from type.name(), so type X with detail "timeout" gives "X: timeout", and with no
        // detail gives just "X".
        String message = type.name();
        if (detail != null) {
            message += ": " + detail;
        }
        return message;
    }
}
