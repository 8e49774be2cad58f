package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.jsonDate;
import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * Stand-in for the server's to-do calls, answered from the patient's "ToDo" data: task
 * definitions that come back every few days from a start day (the care team's "Tasks" and the
 * patient's own "PatientCreatedTasks"), reminder groups with their times, notification settings
 * and task changes; health reminders and appointments come from the patient's records. A task's
 * occurrence is named by its day ("Instant", yyyy-MM-dd) and falls at its group's time. Statuses,
 * settings, chosen times, logged and seen items and the patient's own tasks are kept in the data.
 */
final class ToDo {
    private ToDo() {
    }

    static void register(StandInServer server) {
        call(server, "gettodos", (patient, body) -> events(patient, list(body.get("ToDoEventTypes"))));
        call(server, "gettodochanges", ToDo::changes);
        call(server, "putviewedtodochange", (patient, body) -> {
            for (Map<String, Object> change : maps(todo(patient).get("Changes"))) {
                if (str(change, "ID").equals(required(body, "ChangeID")) && changeDat(change).equals(required(body, "ChangeDAT"))) {
                    change.put("Viewed", true);
                    return new LinkedHashMap<>();
                }
            }
            throw new StandInServer.Fail(404, "No such change");
        });
        call(server, "puttaskstatus", (patient, body) -> {
            setStatus(patient, required(body, "TaskID"), required(body, "TaskInstant"), number(body, "Status"));
            return new LinkedHashMap<>();
        });
        call(server, "puttaskinstances", (patient, body) -> {
            List<Object> updated = new ArrayList<>();
            for (Map<String, Object> instance : maps(body.get("TaskInstances"))) {
                updated.add(setStatus(patient, required(instance, "TaskID"), required(instance, "Instant"), number(instance, "Status")));
            }
            return answer("TaskInstances", updated);
        });
        call(server, "logtaskinstances", (patient, body) -> {
            List<Object> logged = list(todo(patient).computeIfAbsent("Logged", key -> new ArrayList<>()));
            for (Map<String, Object> instance : maps(body.get("TaskInstances"))) {
                String key = required(instance, "TaskID") + "/" + required(instance, "Instant");
                if (!logged.contains(key)) {
                    logged.add(key);
                }
            }
            return new LinkedHashMap<>();
        });
        call(server, "getnotificationsettings", (patient, body) -> settings(patient));
        call(server, "putnotificationsettings", (patient, body) -> {
            Map<String, Object> settings = settings(patient);
            settings.put("ReceiveTaskReminders", flag(body, "ReceiveTaskReminders"));
            settings.put("UseDailyDigest", flag(body, "UseDailyDigest"));
            settings.put("DailyDigestTimeUTC", str(body, "DailyDigestTimeUTC"));
            if (body.get("Setting") instanceof Map) {
                Map<String, Object> setting = pick(map(body.get("Setting")), "TaskType", "Enabled");
                List<Object> all = list(settings.computeIfAbsent("Settings", key -> new ArrayList<>()));
                all.removeIf(old -> str(map(old), "TaskType").equals(required(setting, "TaskType")));
                all.add(setting);
            }
            return new LinkedHashMap<>();
        });
        call(server, "puttimezonealertsetting", (patient, body) -> {
            settings(patient).put("AlertWhenTimeZoneDiffers", flag(body, "AlertWhenTimeZoneDiffers"));
            return new LinkedHashMap<>();
        });
        call(server, "putnotificationtimezonesetting", (patient, body) -> {
            if (!list(server.data().get("TimeZones")).contains(required(body, "TimeZoneTitle"))) {
                throw new StandInServer.Fail(400, "Unknown time zone");
            }
            settings(patient).put("TimeZoneTitle", str(body, "TimeZoneTitle"));
            return new LinkedHashMap<>();
        });
        call(server, "gettimezonelist", (patient, body) -> answer("TimeZones", list(server.data().get("TimeZones"))));
        call(server, "getpersonalizedgroups", (patient, body) -> answer("Groups", groups(patient)));
        call(server, "putpersonalizedtime", (patient, body) -> {
            Map<String, Object> group = group(patient, parse(required(body, "GroupID")));
            long seconds = parse(required(body, "PersonalizedTimeInSeconds"));
            if (group == null || seconds < 0 || seconds >= 86400) {
                throw new StandInServer.Fail(group == null ? 404 : 400, group == null ? "No such group" : "Not a time of day");
            }
            group.put("PersonalizedTime", seconds);
            return new LinkedHashMap<>();
        });
        call(server, "getpatientcreatedtasks", (patient, body) -> {
            List<Object> tasks = new ArrayList<>();
            for (Map<String, Object> task : maps(todo(patient).get("PatientCreatedTasks"))) {
                tasks.add(pick(task, "ID", "Name", "GroupID", "NoRecurrence", "Recurrence"));
            }
            return answer("Tasks", tasks);
        });
        call(server, "discontinuepatientcreatedtask", (patient, body) -> {
            String id = required(map(body.get("Task")), "ID");
            if (!list(todo(patient).get("PatientCreatedTasks")).removeIf(task -> str(map(task), "ID").equals(id))) {
                throw new StandInServer.Fail(404, "No such task");
            }
            return new LinkedHashMap<>();
        });
        call(server, "submitpatientcreatedtask", (patient, body) -> {
            Map<String, Object> task = pick(map(body.get("Task")), "Name", "GroupID", "NoRecurrence", "Recurrence");
            required(task, "Name");
            if (group(patient, number(task, "GroupID")) == null || (!Boolean.TRUE.equals(task.get("NoRecurrence")) && interval(task) <= 0)) {
                throw new StandInServer.Fail(400, "A task needs a known group and a recurrence");
            }
            List<Object> tasks = list(todo(patient).computeIfAbsent("PatientCreatedTasks", key -> new ArrayList<>()));
            task.put("ID", "PC" + (todo(patient).merge("CreatedCount", 1L, (a, b) -> (Long) a + (Long) b)));
            task.put("Start", LocalDate.now().toString());
            tasks.add(task);
            return new LinkedHashMap<>();
        });
        call(server, "getprogressdata", (patient, body) -> {
            LocalDate last = day(required(body, "ClientDate"));
            List<Object> days = new ArrayList<>();
            for (long back = Math.min(number(body, "Days"), 366) - 1; back >= 0; back--) {
                LocalDate day = last.minusDays(back);
                List<Map<String, Object>> instances = instances(patient, day, 1);
                Map<String, Object> entry = answer("Date", jsonDate(millis(day, 0)));
                entry.put("Completed", instances.stream().filter(instance -> number(instance, "Status") == 1).count());
                entry.put("Total", instances.size());
                days.add(entry);
            }
            return answer("Days", days);
        });
    }

    private interface Call {
        Object answer(Map<String, Object> patient, Map<String, Object> body);
    }

    /** The to-do calls read and change the data one at a time. */
    private static void call(StandInServer server, String route, Call call) {
        server.patientCall(route, (session, patient, body, ex) -> {
            synchronized (ToDo.class) {
                return call.answer(patient, body);
            }
        });
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> todo(Map<String, Object> patient) {
        return map(patient.computeIfAbsent("ToDo", key -> new LinkedHashMap<String, Object>()));
    }

    private static Map<String, Object> settings(Map<String, Object> patient) {
        return map(todo(patient).computeIfAbsent("Settings", key -> new LinkedHashMap<String, Object>()));
    }

    /** The kinds of events asked for: "Tasks" (with their groups), "HealthAdvisories", "Appointments". */
    private static Map<String, Object> events(Map<String, Object> patient, List<Object> types) {
        Map<String, Object> answer = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        int days = (int) Math.max(number(todo(patient), "Days"), 1);
        if (types.contains("Tasks")) {
            answer.put("TaskInstances", instances(patient, today, days));
            answer.put("Groups", groups(patient));
        }
        if (types.contains("HealthAdvisories")) {
            List<Object> advisories = new ArrayList<>();
            for (Map<String, Object> reminder : maps(patient.get("HealthReminders"))) {
                Map<String, Object> advisory = pick(reminder, "Name");
                advisory.put("Status", str(reminder, "Status").toUpperCase(Locale.ROOT).replace(' ', '_'));
                advisory.put("StatusText", str(reminder, "Status"));
                advisory.put("DueDate", jsonDate(millis(today.plusDays(number(reminder, "DueInDays")), 0)));
                advisories.add(advisory);
            }
            answer.put("HealthAdvisories", advisories);
        }
        if (types.contains("Appointments")) {
            List<Map<String, Object>> appointments = new ArrayList<>(maps(patient.get("Appointments")));
            appointments.removeIf(appointment -> number(appointment, "StartInDays") < 0 || number(appointment, "StartInDays") >= days);
            appointments.sort(Comparator.comparingLong(appointment -> number(appointment, "StartInDays")));
            List<Object> answered = new ArrayList<>();
            for (Map<String, Object> appointment : appointments) {
                Map<String, Object> entry = answer("Status", "SCHEDULED");
                entry.put("Date", jsonDate(millis(today.plusDays(number(appointment, "StartInDays")),
                        LocalTime.parse(appointment.get("Time") == null ? "09:00" : str(appointment, "Time")).toSecondOfDay())));
                entry.put("Provider", answer("Name", str(appointment, "Provider")));
                entry.put("Department", answer("Name", str(appointment, "DepartmentName")));
                answered.add(entry);
            }
            answer.put("Appointments", answered);
        }
        return answer;
    }

    /** The care team's tasks and the patient's own, with Type, GroupID, EveryDays (0: once) and Start. */
    private static List<Map<String, Object>> tasks(Map<String, Object> patient) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map<String, Object> task : maps(todo(patient).get("Tasks"))) {
            Map<String, Object> entry = new LinkedHashMap<>(task);
            entry.put("Start", start(task));
            tasks.add(entry);
        }
        for (Map<String, Object> task : maps(todo(patient).get("PatientCreatedTasks"))) {
            Map<String, Object> entry = pick(task, "ID", "Name", "GroupID");
            entry.put("Type", "PATIENT_CREATED");
            entry.put("EveryDays", Boolean.TRUE.equals(task.get("NoRecurrence")) ? 0 : interval(task));
            entry.put("Start", start(task));
            tasks.add(entry);
        }
        tasks.sort(Comparator.comparingLong(task -> seconds(group(patient, number(task, "GroupID")))));
        return tasks;
    }

    private static LocalDate start(Map<String, Object> task) {
        return task.get("Start") != null ? LocalDate.parse(str(task, "Start")) : LocalDate.now().minusDays(number(task, "StartDaysAgo"));
    }

    private static long interval(Map<String, Object> task) {
        return number(map(task.get("Recurrence")), "IntervalDays");
    }

    private static boolean occurs(Map<String, Object> task, LocalDate day) {
        long since = day.toEpochDay() - ((LocalDate) task.get("Start")).toEpochDay();
        long every = number(task, "EveryDays");
        return since >= 0 && (every <= 0 ? since == 0 : since % every == 0);
    }

    /** The occurrences of the given days, by day and time. */
    private static List<Map<String, Object>> instances(Map<String, Object> patient, LocalDate from, int days) {
        List<Map<String, Object>> instances = new ArrayList<>();
        List<Map<String, Object>> tasks = tasks(patient);
        for (int i = 0; i < days; i++) {
            for (Map<String, Object> task : tasks) {
                if (occurs(task, from.plusDays(i))) {
                    instances.add(instance(patient, task, from.plusDays(i)));
                }
            }
        }
        return instances;
    }

    private static Map<String, Object> instance(Map<String, Object> patient, Map<String, Object> task, LocalDate day) {
        Map<String, Object> wireTask = pick(task, "ID", "Name", "Type");
        if (task.get("Medication") != null) {
            for (Map<String, Object> medication : maps(patient.get("Medications"))) {
                if (str(medication, "Name").equals(str(task, "Medication"))) {
                    wireTask.put("Medication", pick(medication, "Name", "Instructions"));
                }
            }
        }
        Map<String, Object> instance = answer("Task", wireTask);
        instance.put("Instant", day.toString());
        instance.put("Date", jsonDate(millis(day, seconds(group(patient, number(task, "GroupID"))))));
        instance.put("GroupID", number(task, "GroupID"));
        instance.put("Status", number(map(todo(patient).get("Statuses")), str(task, "ID") + "/" + day));
        return instance;
    }

    /** Records the status of an occurrence of one of the patient's tasks, and gives the occurrence. */
    private static Map<String, Object> setStatus(Map<String, Object> patient, String taskId, String instant, long status) {
        LocalDate day = day(instant);
        if (status < 0 || status > 2) {
            throw new StandInServer.Fail(400, "Unknown status");
        }
        for (Map<String, Object> task : tasks(patient)) {
            if (str(task, "ID").equals(taskId) && occurs(task, day)) {
                map(todo(patient).computeIfAbsent("Statuses", key -> new LinkedHashMap<String, Object>())).put(taskId + "/" + day, status);
                return instance(patient, task, day);
            }
        }
        throw new StandInServer.Fail(404, "No such task occurrence");
    }

    private static List<Object> groups(Map<String, Object> patient) {
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : maps(todo(patient).get("Groups"))) {
            Map<String, Object> entry = pick(group, "ID", "Name");
            entry.put("DefaultTime", jsonDate(LocalTime.parse(str(group, "DefaultTime")).toSecondOfDay() * 1000L));
            if (group.get("PersonalizedTime") != null) {
                entry.put("PersonalizedTime", jsonDate(number(group, "PersonalizedTime") * 1000));
            }
            groups.add(entry);
        }
        return groups;
    }

    private static Map<String, Object> group(Map<String, Object> patient, long id) {
        for (Map<String, Object> group : maps(todo(patient).get("Groups"))) {
            if (number(group, "ID") == id) {
                return group;
            }
        }
        return null;
    }

    /** The group's time of day in seconds: the patient's choice, else the default. */
    private static long seconds(Map<String, Object> group) {
        if (group == null) {
            return 0;
        }
        return group.get("PersonalizedTime") != null ? number(group, "PersonalizedTime") : LocalTime.parse(str(group, "DefaultTime")).toSecondOfDay();
    }

    private static long millis(LocalDate day, long seconds) {
        return day.atTime(LocalTime.ofSecondOfDay(seconds)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The unseen changes of the last TimeRange days, newest first, at most ChangeCount. */
    private static Map<String, Object> changes(Map<String, Object> patient, Map<String, Object> body) {
        List<Map<String, Object>> changes = new ArrayList<>(maps(todo(patient).get("Changes")));
        changes.removeIf(change -> Boolean.TRUE.equals(change.get("Viewed")) || number(change, "DaysAgo") > number(body, "TimeRange"));
        changes.sort(Comparator.comparingLong(change -> number(change, "DaysAgo")));
        List<Object> answered = new ArrayList<>();
        for (Map<String, Object> change : changes.subList(0, (int) Math.max(0, Math.min(changes.size(), number(body, "ChangeCount"))))) {
            Map<String, Object> entry = answer("ChangeID", str(change, "ID"));
            entry.put("ChangeDAT", changeDat(change));
            entry.put("Description", str(change, "Description"));
            answered.add(entry);
        }
        return answer("Changes", answered);
    }

    private static String changeDat(Map<String, Object> change) {
        return LocalDate.now().minusDays(number(change, "DaysAgo")).toString();
    }

    private static boolean flag(Map<String, Object> body, String key) {
        if (!(body.get(key) instanceof Boolean)) {
            throw new StandInServer.Fail(400, key + " is required");
        }
        return (Boolean) body.get(key);
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            throw new StandInServer.Fail(400, "Not a number: " + number);
        }
    }

    private static LocalDate day(String date) {
        try {
            return LocalDate.parse(date.trim());
        } catch (DateTimeParseException e) {
            throw new StandInServer.Fail(400, "Not a date: " + date);
        }
    }
}
