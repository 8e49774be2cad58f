/*
 * Holds the Days list Gson reads, one entry per day with its completed and total occurrence
 * counts; the list starts empty when the response has none.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How many task occurrences the patient did on each of the days asked for, up to the client's
 * date.
 */
public class ProgressDataResponse {

    public static class Day {
        @SerializedName("Date")
        private Date date;
        @SerializedName("Completed")
        private int completed;
        /**
         * Completed is never checked against Total here, and a ratio of the two must handle a day
         * whose Total is 0.
         */
        @SerializedName("Total")
        private int total;

        public Date getDate() {
            return date;
        }

        public int getCompleted() {
            return completed;
        }

        public int getTotal() {
            return total;
        }
    }

    @SerializedName("Days")
    private List<Day> days = new ArrayList<>();

    public List<Day> getDays() {
        return days;
    }
}
