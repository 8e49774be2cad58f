/*
 * Gson target of the inpatient schedule call: a list of events, each with an ID, a kind, a title
 * and a start instant. The kind decides which detail call EventDetailFragment makes, and its
 * string resource gives the label shown.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The events of an inpatient encounter in the asked range.
 */
public class InpatientScheduleResponse {

    @SerializedName("Events")
    private List<Event> events;

    /**
     * Null when the answer has no events.
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * The kind of an event; each kind has its own detail call.
     */
    public enum EventType {
        /**
         * Gson maps each JSON string to its constant through these names.
         */
        @SerializedName("Appointment")
        APPOINTMENT(R.string.wp_happening_soon_event_type_appointment),
        @SerializedName("MedAdmin")
        MED_ADMIN(R.string.wp_happening_soon_event_type_med_admin),
        @SerializedName("Surgery")
        SURGERY(R.string.wp_happening_soon_event_type_surgery),
        @SerializedName("Task")
        TASK(R.string.wp_happening_soon_event_type_task),
        @SerializedName("User")
        USER(R.string.wp_happening_soon_event_type_user);

        /**
         * A string resource id, not text; EventDetailFragment hands it to TextView.setText.
         */
        private final int name;

        EventType(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }
    }

    /**
     * One event of the schedule. Serializable, so it goes into the details screen's arguments.
     */
    public static class Event implements Serializable {
        /**
         * All fields are String, enum or Date, so the whole event can be put into a Bundle as a
         * Serializable.
         */
        @SerializedName("ID")
        private String id;
        @SerializedName("Type")
        private EventType type;
        @SerializedName("Title")
        private String title;
        @SerializedName("StartInstant")
        private Date startInstant;

        public String getId() {
            return id;
        }

        /**
         * Null for a kind this version does not know.
         */
        public EventType getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public Date getStartInstant() {
            return startInstant;
        }
    }
}
