/*
 * Holds a reminder group as Gson reads it: its numeric id, name, default time and the patient's
 * chosen time. GroupType lists the built-in ids 1 to 8, so code can compare an id from the server
 * with getId of a constant.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A reminder group: a time of day that task occurrences are grouped at and reminded of. Its times
 * hold the time of day in GMT (9:00 is new Date(32400000)).
 */
public class NotificationGroup {
    /**
     * The built-in groups, by id; a group with another id is named by the server.
     */
    public enum GroupType {
        MORNING(1),
        MIDDAY(2),
        AFTERNOON(3),
        EVENING(4),
        BEDTIME(5),
        AS_NEEDED(6),
        ANYTIME(7),
        OTHER(8);

        /**
         * The server's group id, not the ordinal: MORNING has ordinal 0 but id 1.
         */
        private final int id;

        GroupType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Compare it with GroupType ids, because the enum itself is never read from JSON.
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("DefaultTime")
    private Date defaultTime;
    @SerializedName("PersonalizedTime")
    private Date personalizedTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getDefaultTime() {
        return defaultTime;
    }

    /**
     * The time the patient chose instead of the default; null when none.
     */
    public Date getPersonalizedTime() {
        return personalizedTime;
    }
}
