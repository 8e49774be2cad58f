package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * A server date already shifted by the server's offset, so its wall-clock time shows unchanged on
 * the device (see GsonUtil).
 */
public class AdjustedLocalDate {
    private final Date date;

    public AdjustedLocalDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
