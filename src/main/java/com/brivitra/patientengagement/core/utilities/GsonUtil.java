/*
 * Creates Gson instances that read and write java.util.Date in the "/Date(millis)/" form and read
 * AdjustedLocalDate values from the same form. Both deserializers funnel into parseDate, which
 * accepts an optional ±HHMM offset suffix and falls back to an ISO-8601 pattern. Only the
 * AdjustedLocalDate path uses that offset to shift the instant.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Factory for creating pre-configured Gson objects.
 */
public class GsonUtil {

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer());
        return builder.create();
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseDate(json);
        }
    }

    private static class DateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes milliseconds since the epoch with no offset, so a Date at millisecond 1000
            // becomes /Date(1000)/, which parseDate reads back as the same instant.
            return new JsonPrimitive(String.format("/Date(%s)/", src.getTime()));
        }
    }

    private static class AdjustedLocalDateDeserializer implements JsonDeserializer<AdjustedLocalDate> {

        @Override
        public AdjustedLocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeAdjustedLocalDate(json, typeOfT, context);
        }

        public AdjustedLocalDate deserializeAdjustedLocalDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Passing true makes the server offset in the string shift the instant before it is
            // wrapped.
            Date deserializedDate = parseDate(json, true);
            return new AdjustedLocalDate(deserializedDate);
        }
    }

    private static Date parseDate(JsonElement element) {
        return parseDate(element, false);
    }

    private static Date parseDate(JsonElement element, boolean applyClientOffset) {
        String data = element.getAsJsonPrimitive().getAsString();
        // Accepts optionally escaped slashes as in \/Date(...)\/, a signed millisecond count in
        // group 1, and an optional offset whose hours and minutes are groups 4 and 5, for example
        // /Date(0+0530)/.
        Pattern pattern = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/");
        Matcher matcher = pattern.matcher(data);
        if (matcher.matches()) {
            // Because matches() consumed the whole input, replaceAll with a group reference yields
            // just that group's text.
            long correctedTimestamp = Long.valueOf(matcher.replaceAll("$1"));
            if (applyClientOffset) {
                String serverOffsetInHoursString = matcher.replaceAll("$4");
                String serverOffsetInMinutesString = matcher.replaceAll("$5");
                int serverOffsetInHours = 0;
                int serverOffsetInMinutes = 0;
                // Unmatched offset groups are replaced with empty strings
                if (serverOffsetInHoursString != null && serverOffsetInMinutesString != null
                        && !serverOffsetInHoursString.isEmpty() && !serverOffsetInMinutesString.isEmpty()) {
                    serverOffsetInHours = Integer.parseInt(serverOffsetInHoursString);
                    serverOffsetInMinutes = Integer.parseInt(serverOffsetInMinutesString);
                    // Minutes take the sign of the hours, so -0530 gives -18000 - 1800 = -19800
                    // seconds.
                    int hoursAsSeconds = serverOffsetInHours * 3600;
                    int minutesAsSeconds = (serverOffsetInHours < 0 ? serverOffsetInMinutes * -1 : serverOffsetInMinutes) * 60;
                    int serverOffsetInSeconds = hoursAsSeconds + minutesAsSeconds;
                    int serverOffsetInMS = serverOffsetInSeconds * 1000;
                    int timeZoneOffsetInMS = Calendar.getInstance().getTimeZone().getOffset(correctedTimestamp);
                    // The server offset is added and the device's offset at that instant is
                    // removed, so the wall-clock time in the server's zone is shown unchanged
                    // locally; for example, /Date(0+0200)/ on a UTC device becomes 7,200,000 ms,
                    // which is 02:00.
                    correctedTimestamp += serverOffsetInMS - timeZoneOffsetInMS;
                }
            }

            return new Date(correctedTimestamp);
        } else {
            // Other strings must match yyyy-MM-dd'T'HH:mm:ssZ with a numeric offset; a parse
            // failure is rethrown as JsonParseException so Gson reports it to its caller.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

            try {
                return dateFormat.parse(element.getAsString());
            } catch(ParseException ex) {
                throw new JsonParseException(ex);
            }
        }
    }
}
