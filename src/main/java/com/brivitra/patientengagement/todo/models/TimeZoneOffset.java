/*
 * Fixes at construction a zone's GMT offset at one instant, so daylight saving at that instant is
 * counted.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.Date;
import java.util.TimeZone;

/**
 * The offset from GMT of a time zone at one instant.
 */
public class TimeZoneOffset {
    private final long offsetMillis;

    /**
     * The zone's offset now.
     */
    public TimeZoneOffset(String timeZoneId) {
        this(timeZoneId, new Date());
    }

    public TimeZoneOffset(String timeZoneId, Date at) {
        // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id gives an offset of 0.
        offsetMillis = TimeZone.getTimeZone(timeZoneId).getOffset(at.getTime());
    }

    public long getOffsetMillis() {
        return offsetMillis;
    }
}
