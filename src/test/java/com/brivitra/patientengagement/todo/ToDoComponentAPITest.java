package com.brivitra.patientengagement.todo;

import static epic.mychart.android.library.customobjects.LibraryTestRule.textOf;
import static epic.mychart.android.library.customobjects.LibraryTestRule.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServices;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.responses.NotificationSettingsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import standin.Json;

@RunWith(RobolectricTestRunner.class)
public class ToDoComponentAPITest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    private IToDoComponentAPI toDo;
    /**
     * ISO date string of the day the test instance is made; status keys and log entries are built
     * as a task ID, a slash and this date.
     */
    private final String today = LocalDate.now().toString();
    /**
     * First entry of the data's Patients list; the access test shows that edits made to it are
     * seen by later sign-ins and service calls.
     */
    private Map<String, Object> patient;
    private Object savedToDo;

    @Before
    public void keepTheToDoData() throws Exception {
        toDo = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        patient = map(list(LibraryTestRule.standIn().data(), "Patients").get(0));
        savedToDo = Json.parse(Json.write(patient.get("ToDo")));
    }

    @After
    public void restoreTheToDoData() {
        patient.put("ToDo", savedToDo);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        return (List<Object>) map.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private Object status(String taskId) {
        Map<String, Object> statuses = map(map(patient.get("ToDo")).get("Statuses"));
        return statuses == null ? null : statuses.get(taskId + "/" + today);
    }

    /**
     * Signs in while value is missing from values, so the session loaded at sign-in never sees it,
     * and returns the access result for that session. The finally block appends the value at the
     * end of the list and signs out even when sign-in or the check throws, so the next check
     * starts signed out with the list whole, though perhaps in a different order.
     */
    private static ComponentAccessResult signedInAccessWithout(IToDoComponentAPI toDo, List<Object> values, Object value) throws Exception {
        values.remove(value);
        try {
            LibraryTestRule.signIn("patient", "password");
            return toDo.getAccessStatus(SessionState.getPatientContext());
        } finally {
            values.add(value);
            AuthenticationUtil.signOut();
        }
    }

    /**
     * Runs a to-do call and gives its answer; a failure is thrown.
     */
    private static <T> T call(IWebService<T> service) throws Exception {
        // A one-element array lets the anonymous listeners store the outcome, since they can only
        // capture effectively final locals; it ends up holding either the response or the failure.
        final Object[] outcome = new Object[1];
        service.setCompleteListener(new OnWebServiceCompleteListener<T>() {
            @Override
            public void onComplete(T response) {
                outcome[0] = response;
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException e) {
                outcome[0] = e;
            }
        }).execute();
        // Waits until one of the listeners has fired; a service that completes with a null
        // response leaves the slot null, so this condition stays false.
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        // Turns a service failure into a test failure that carries the exception, instead of
        // returning it as if it were a response.
        if (outcome[0] instanceof WebServiceFailedException) {
            throw new AssertionError(outcome[0]);
        }
        @SuppressWarnings("unchecked")
        T response = (T) outcome[0];
        return response;
    }

    /**
     * The shown texts of the screen, one per line, once it loads nothing.
     */
    private static String shownText(final Activity screen) throws Exception {
        // Runs work already queued on the main looper first, so clicks and loads posted there have
        // started before the wait begins.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View loading = screen.findViewById(R.id.wp_todo_list_loading);
                View taskLoading = screen.findViewById(R.id.wp_todo_task_loading);
                // True only once at least one of the two loading views exists and every one that
                // exists is hidden; a screen with neither view never satisfies it.
                return (loading != null || taskLoading != null) && (loading == null || !loading.isShown()) && (taskLoading == null || !taskLoading.isShown());
            }
        });
        return textOf(screen.getWindow().getDecorView());
    }

    private Activity openList() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and has begun loading before the caller reads it.
        return Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), toDo.createToDoListFragment(SessionState.getPatientContext(), true))).setup().get();
    }

    @Test
    public void accessChecksSessionThenSecurityThenServer() throws Exception {
        Map<String, Object> data = LibraryTestRule.standIn().data();
        List<Object> serverFeatures = list(map(data.get("Organization")), "SupportedFeatures");
        List<Object> securityPoints = list(patient, "SecurityPoints");
        // Nothing is signed in yet, so the session check answers before any data is looked at.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, toDo.getAccessStatus(SessionState.getPatientContext()));

        // Removing 5L from SupportedFeatures leaves the server short for every check inside this
        // block.
        serverFeatures.remove(5L);
        try {
            // With APPOINTMENTS gone but HEALTHREMINDERS and ASSIGNEDTASKS present, the security
            // check passes and the missing server entry is what is reported.
            assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, signedInAccessWithout(toDo, securityPoints, "APPOINTMENTS"));
            securityPoints.remove("HEALTHREMINDERS");
            // With HEALTHREMINDERS and ASSIGNEDTASKS both gone, MISSING_SECURITY wins even though
            // the server entry is also missing, which shows security is checked before the server.
            assertEquals(ComponentAccessResult.MISSING_SECURITY, signedInAccessWithout(toDo, securityPoints, "ASSIGNEDTASKS"));
            securityPoints.add("TODO");
            assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE, signedInAccessWithout(toDo, securityPoints, "ASSIGNEDTASKS"));
        } finally {
            // Undoes the block's edits so the final check and later tests see the original
            // entries; 5L and HEALTHREMINDERS come back at the end of their lists.
            serverFeatures.add(5L);
            securityPoints.remove("TODO");
            securityPoints.add("HEALTHREMINDERS");
        }
        LibraryTestRule.signIn("patient", "password");
        // With every entry back, a fresh sign-in passes all three checks.
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, toDo.getAccessStatus(SessionState.getPatientContext()));
    }

    @Test
    public void theListShowsTheTasksUnderTheirGroupsWithTheirTimesAndLogsTheShownOnes() throws Exception {
        LibraryTestRule.signIn("patient", "password");

        String shown = shownText(openList());

        // Tasks sit under time-of-day headings in the order Morning, Afternoon, Evening, each
        // followed by its time and, for a repeating task, its recurrence after a dot. The full
        // text is passed as the message so a mismatch shows the whole screen.
        assertTrue(shown, shown.startsWith("Today\nMorning\nCheck your blood pressure\n8:00 AM\n"
                + "Afternoon\nWalk for 30 minutes\n2:00 PM · Every 2 days\nEvening\nAtorvastatin 20 mg tablet\n8:00 PM\n"));
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object logged = map(patient.get("ToDo")).get("Logged");
                return logged != null && ((List<?>) logged).contains("T1/" + today);
            }
        });
    }

    @Test
    public void markingATaskDoneSendsItsStatusAndTheListShowsItDone() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        Activity screen = openList();
        // Waits for the first load before clicking, so the task row exists.
        shownText(screen);

        assertTrue(click(screen.getWindow().getDecorView(), "Check your blood pressure"));
        // shownText is called once for the message and once for the check; each call idles the
        // looper and waits again, which is harmless on a settled screen.
        assertTrue(shownText(screen), shownText(screen).startsWith("Check your blood pressure\nToday, 8:00 AM\nMark as done\nSkip\n"));
        assertTrue(click(screen.getWindow().getDecorView(), "Mark as done"));
        // After marking done, the detail shows Done for today and offers the next occurrence,
        // tomorrow at the same time, to mark.
        assertTrue(shownText(screen), shownText(screen).startsWith("Check your blood pressure\nToday, 8:00 AM\nDone\nTomorrow, 8:00 AM\nMark as done\n"));
        // The status sent is stored under T1 and today's date as the Long 1.
        assertEquals(1L, status("T1"));

        screen.onBackPressed();
        // Going back returns to the list, where the task now shows Done after its time.
        assertTrue(shownText(screen), shownText(screen).startsWith("Today\nMorning\nCheck your blood pressure\n8:00 AM\nDone\n"));
    }

    @Test
    public void openToDoReportsAStatusAndToastsAFailure() throws Exception {
        LibraryTestRule.signIn("patient", "password");

        // The stored status is a Long, so the wait compares it with Long.valueOf(2) instead of the
        // int passed here.
        toDo.openToDo(SessionState.getPatientContext(), RuntimeEnvironment.getApplication(), "T2", today, 2, 0);
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Long.valueOf(2).equals(status("T2"));
            }
        });

        // The same call for T9 is expected to fail, and the failure reaches the user as a toast
        // with the put-task failure text rather than as an exception.
        toDo.openToDo(SessionState.getPatientContext(), RuntimeEnvironment.getApplication(), "T9", today, 1, 0);
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.wp_todo_service_puttask_failed));
            }
        });
    }

    @Test
    public void aPatientCreatedTaskIsListedWithItsRecurrenceUntilDiscontinued() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // call throws if the submission fails, so the list opened next can only be checked once
        // the new task is in place.
        call(ToDoWebServices.getInstance().submitPatientCreatedTask(SessionState.getPatientContext(), new PatientCreatedTask("Stretch for 10 minutes", 1, 14)));
        Activity screen = openList();
        // The new task joins the Morning group after the existing morning task, showing 8:00 AM
        // and Every 2 weeks.
        assertTrue(shownText(screen), shownText(screen).startsWith("Today\nMorning\nCheck your blood pressure\n8:00 AM\nStretch for 10 minutes\n8:00 AM · Every 2 weeks\n"));

        assertTrue(click(screen.getWindow().getDecorView(), "Stretch for 10 minutes"));
        assertTrue(shownText(screen), shownText(screen).startsWith("Stretch for 10 minutes\nEvery 2 weeks\nToday, 8:00 AM\n"));
        // Stopping the task returns to the list, which must no longer mention it anywhere while
        // the other groups remain.
        assertTrue(click(screen.getWindow().getDecorView(), "Stop this task"));

        String shown = shownText(screen);
        assertTrue(shown, shown.startsWith("Today\nMorning\nCheck your blood pressure\n8:00 AM\nAfternoon\n"));
        assertFalse(shown, shown.contains("Stretch"));
    }

    @Test
    public void notificationSettingsAreReadAndChanged() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        // Starting settings: task reminders on and the daily digest off.
        NotificationSettingsResponse settings = call(ToDoWebServices.getInstance().getNotificationSettings(SessionState.getPatientContext()));
        assertTrue(settings.isReceiveTaskReminders());
        assertFalse(settings.isUseDailyDigest());

        // Turns reminders off, the digest on at 15:30, and notifications for MAR tasks off.
        call(ToDoWebServices.getInstance().putNotificationSettings(SessionState.getPatientContext(), false, true, "15:30",
                new NotificationSetting(Task.TaskType.MAR, false)));

        settings = call(ToDoWebServices.getInstance().getNotificationSettings(SessionState.getPatientContext()));
        assertFalse(settings.isReceiveTaskReminders());
        assertTrue(settings.isUseDailyDigest());
        assertEquals("15:30", settings.getDailyDigestTimeUtc());
        // Each returned setting must be enabled exactly when its type is neither MAR nor
        // PATIENT_CREATED, so PATIENT_CREATED is expected to be off after the change as well.
        for (NotificationSetting setting : settings.getSettings()) {
            assertEquals(setting.getTaskType() != Task.TaskType.MAR && setting.getTaskType() != Task.TaskType.PATIENT_CREATED, setting.isEnabled());
        }
    }
}
