/*
 * Robolectric tests that drive the appointment list screen end to end: each test signs in through
 * LibraryTestRule, builds a ComponentActivity for AppointmentListFragment, waits for its loading
 * view to hide, then clicks rows and checks the activity it starts, the page that activity loads
 * or the dialog it shows. Pages are checked by the address awaitPage reports and by fetching that
 * address from the StandInServer with fetch and link. Tests that need other server data change the
 * maps reached through data() and put them back in a finally block, since later requests and later
 * tests read the same data. The h2000dp qualifier gives a screen tall enough for the RecyclerView
 * to bind every row, so find can reach any of them.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import standin.ShadowPostingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class, qualifiers = "h2000dp")
public class AppointmentListFragmentTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    /**
     * The screen under test; open() and some tests replace it, and row, started, awaitLoaded and
     * the dialogs' checks all read it.
     */
    private ComponentActivity list;

    /**
     * Walks from the root of the server's data: a key of only digits indexes a list and any other
     * key reads a map. The final value must be a map or the cast fails.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(String... path) throws Exception {
        Object value = LibraryTestRule.standIn().data();
        for (String key : path) {
            // For example, data("Patients", "0", "WaitList", "0") reads the Patients map entry,
            // takes list item 0, reads its WaitList entry, then takes item 0 of that.
            value = key.matches("\\d+") ? ((List<Object>) value).get(Integer.parseInt(key)) : ((Map<String, Object>) value).get(key);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        // Gives the map's own list object, so adding to it or removing from it changes what the
        // server answers from then on.
        return (List<Object>) map.get(key);
    }

    /**
     * Signs the sample user in and shows the list once it has loaded.
     */
    private void open() throws Exception {
        // Each call signs in again and builds a new screen, so a test may call open() after
        // changing server data to get a list built from the changed data.
        LibraryTestRule.signIn("patient", "password");
        list = Robolectric.buildActivity(ComponentActivity.class, AppointmentListFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        awaitLoaded();
    }

    private void awaitLoaded() throws Exception {
        // The list counts as loaded once the wp_apt_loading view is no longer shown; isShown is
        // also false when a parent is hidden.
        await(() -> !list.findViewById(R.id.wp_apt_loading).isShown());
    }

    /**
     * Like LibraryTestRule.await, but the main looper's clock goes on too (the visit guide polls
     * with delays).
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is real time. Each round, idleFor moves the looper clock 50 ms so
        // delayed posts come due and run, and the short real sleep lets answers from other threads
        // reach the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Depth-first, every TextView's text followed by a newline, hidden views included; the order
     * follows the view tree, which the ordering check in the first test relies on.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; null
     * when none, which checkingInRefreshesTheList uses to see a button gone.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The list's row that shows the title.
     */
    private View row(String title) {
        // find gives null for a title not on screen, and the climb below then fails with a
        // NullPointerException.
        View view = find(list.findViewById(R.id.appointments_list_recycler_view), title);
        // The climb stops at the RecyclerView's direct child, which is the row's item view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Clicks the nearest clickable view that holds the text.
     */
    private static void click(View root, String text) {
        // Climbing lets a label inside a clickable container count as the button; performClick
        // must report a handled click or the assertion fails.
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(text, view.performClick());
        // Idling runs whatever the click posted, such as showing a dialog, before the caller looks
        // for it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() throws Exception {
        // Peeking leaves the intent queued; getNextStartedActivity then removes it, so a later
        // call to started sees only a later launch.
        await(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    /**
     * Shows the started screen's page and gives its address.
     */
    private static Activity show(Intent intent) throws Exception {
        // Builds whatever activity class the intent names, with the intent itself, and runs it
        // through setup so its page starts loading; callers pass the result to awaitPage.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String fetch(String url) throws Exception {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * The address of the page's link of that text.
     */
    private static String link(String page, String text) throws Exception {
        // The text goes into the pattern unquoted, so it must hold no regex metacharacters, and
        // the anchor must end right after the href's closing quote.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "</a>").matcher(fetch(page));
        assertTrue(text, link.find());
        // Entities &amp; become & and a relative href is resolved against the page: href
        // c?d=1&amp;e=2 on a page at /a/b gives /a/c?d=1&e=2 on the same host.
        return new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString();
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog that the last click posted is already shown when the latest one
        // is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListShowsAppointmentsAndTheWaitListWithTheScheduleButtonWhenSchedulingIsAllowed() throws Exception {
        open();
        String shown = text(list.findViewById(R.id.appointments_list_recycler_view));
        for (String title : new String[]{"Video Visit", "Annual Physical", "Skin Check", "Wait list: Allergy Testing", "Physical Therapy", "Follow-up Visit", "Hospital Stay"}) {
            assertTrue(shown, shown.contains(title));
        }
        // The wait-list row must come after Skin Check and before Physical Therapy in the tree
        // order that text() gives.
        assertTrue(shown, shown.indexOf("Skin Check") < shown.indexOf("Wait list") && shown.indexOf("Wait list") < shown.indexOf("Physical Therapy"));
        assertTrue(list.findViewById(R.id.wp_appointment_schedule_bottom_button).isShown());

        // Without the MAKEAPPT security point the list is built again with no schedule button; the
        // point goes back in finally, before the assertion, which reads the screen already built.
        list(data("Patients", "0"), "SecurityPoints").remove("MAKEAPPT");
        try {
            open();
        } finally {
            list(data("Patients", "0"), "SecurityPoints").add("MAKEAPPT");
        }
        assertFalse(list.findViewById(R.id.wp_appointment_schedule_bottom_button).isShown());
    }

    @Test
    public void anAppointmentOpensOnItsDetailsPage() throws Exception {
        open();
        // Clicking the title itself, not a button in the row, opens the details.
        click(row("Skin Check"), "Skin Check");

        String page = LibraryTestRule.awaitPage(show(started()));
        // awaitPage reports the posted form as the query, so the mode and CSN are checked as text
        // of that address.
        assertTrue(page, page.contains("mode=appointmentdetails") && page.contains("CSN=9002"));
        assertTrue(fetch(page).contains("Wear no make-up"));
    }

    @Test
    public void anAppointmentGivenByItsCsnOpensOnceAndNotAgainWhenTheScreenIsRecreated() throws Exception {
        LibraryTestRule.signIn("patient", "password");
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class,
                AppointmentListFragment.createIntentForCsn(RuntimeEnvironment.getApplication(), "9002")).setup();
        list = controller.get();
        String page = LibraryTestRule.awaitPage(show(started()));
        assertTrue(page, page.contains("mode=appointmentdetails") && page.contains("CSN=9002"));

        // An intent made for a CSN starts its details page by itself once loaded; after recreate
        // the list loads again but must not start it a second time, so nothing is queued.
        list = controller.recreate().get();
        awaitLoaded();
        assertNull(Shadows.shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void summariesAndDocumentsOpenByFormat() throws Exception {
        open();
        // The same button leads to three targets: an admission's summary opens in
        // AppointmentAvsWebViewActivity, a visit's in AppointmentAfterVisitSummaryActivity.
        click(row("Hospital Stay"), "After Visit Summary");
        Intent intent = started();
        assertEquals(AppointmentAvsWebViewActivity.class.getName(), intent.getComponent().getClassName());
        String page = LibraryTestRule.awaitPage(show(intent));
        assertTrue(page, page.contains("mode=avs&") && page.contains("CSN=8950") && page.contains("PastAdmission=true"));
        assertTrue(fetch(page).contains("Admitted for pneumonia"));

        click(row("Follow-up Visit"), "After Visit Summary");
        intent = started();
        assertEquals(AppointmentAfterVisitSummaryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(fetch(LibraryTestRule.awaitPage(show(intent))).contains("repeat the cholesterol panel"));

        click(row("Follow-up Visit"), "Visit Documents");
        assertTrue(fetch(LibraryTestRule.awaitPage(show(started()))).contains("<li>Lab orders</li>"));

        click(row("Physical Therapy"), "After Visit Summary");
        // For the Physical Therapy row the started intent wraps another in EXTRA_INTENT, whose
        // data is the organization's own summary address.
        intent = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://lakeview.example.org/visits/8970/summary", intent.getDataString());
    }

    @Test
    public void aCancelledAppointmentLeavesTheListAndBackingOutChangesNothing() throws Exception {
        open();
        click(row("Skin Check"), "Cancel");
        Intent request = started();
        // Backing out of the cancel screen hands back RESULT_CANCELED, and the list keeps the
        // appointment.
        Shadows.shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(text(list.findViewById(R.id.appointments_list_recycler_view)).contains("Skin Check"));

        click(row("Annual Physical"), "Cancel");
        request = started();
        Activity cancel = show(request);
        // The cancel screen is a ComponentActivity hosting a web-view fragment in
        // android.R.id.content; its web view is needed to drive the final link by hand.
        WebView webView = (WebView) ((com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment) ((ComponentActivity) cancel)
                .getSupportFragmentManager().findFragmentById(android.R.id.content)).getWebView();
        // Follows the Confirm Cancellation link from the loaded page, then that page's Back to
        // Appointments link, whose address ends the workflow.
        String done = link(link(LibraryTestRule.awaitPage(cancel), "Confirm Cancellation"), "Back to Appointments");
        // Fetching the confirmation page cancels on the server, which moves the appointment out of
        // Appointments; the finally block moves the first CanceledAppointments entry back to the
        // head of Appointments.
        List<Object> appointments = list(data("Patients", "0"), "Appointments");
        try {
            // The page's link completes the workflow; its logout script is answered as a page would.
            Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, done);
            Shadows.shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            assertTrue(cancel.isFinishing());
            // The cancel screen's own result code and intent go to the list as if it had returned
            // normally, and the list reloads without the cancelled appointment.
            Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(cancel).getResultCode(), Shadows.shadowOf(cancel).getResultIntent());
            awaitLoaded();
            String shown = text(list.findViewById(R.id.appointments_list_recycler_view));
            assertFalse(shown, shown.contains("Annual Physical"));
            assertTrue(shown, shown.contains("Skin Check"));
        } finally {
            appointments.add(0, list(data("Patients", "0"), "CanceledAppointments").remove(0));
        }
    }

    @Test
    public void checkingInRefreshesTheList() throws Exception {
        open();
        click(row("Video Visit"), "Check In");
        Intent request = started();
        String page = LibraryTestRule.awaitPage(show(request));
        assertTrue(page, page.contains("mode=echeckin") && page.contains("VideoVisit=true"));
        try {
            // Fetching the Check In Now link checks the patient in on the server, which sets
            // CheckedIn on Appointments entry 3; finally removes it again.
            assertTrue(fetch(link(page, "Check In Now")).contains("Join your video visit"));
            // Even a cancelled result makes the list reload, and the reloaded row no longer has a
            // Check In button.
            Shadows.shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
            await(() -> find(row("Video Visit"), "Check In") == null);
        } finally {
            data("Patients", "0", "Appointments", "3").remove("CheckedIn");
        }
    }

    @Test
    public void theWaitListIsUpdatedOrLeftAfterConfirming() throws Exception {
        open();
        click(row("Wait list: Allergy Testing"), "Update");
        // The positive button confirms the update; the success dialog is awaited because it
        // follows the server's answer.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(dialog().getWindow().getDecorView()).contains("Wait List Updated"));

        // Held before any removal so the same map can be put back; finally also resets its
        // ExpiresInDays to 14.
        Map<String, Object> entry = data("Patients", "0", "WaitList", "0");
        try {
            click(row("Wait list: Allergy Testing"), "Remove");
            // The negative button declines, so the entry is still there for the second Remove.
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            click(row("Wait list: Allergy Testing"), "Remove");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> !text(list.findViewById(R.id.appointments_list_recycler_view)).contains("Allergy Testing"));
            assertEquals(list.getString(R.string.wp_apt_wait_list_removed), ShadowToast.getTextOfLatestToast());
        } finally {
            entry.put("ExpiresInDays", 14);
            // Removing before adding leaves one copy whether or not the server dropped the entry;
            // either way it ends last in WaitList.
            list(data("Patients", "0"), "WaitList").remove(entry);
            list(data("Patients", "0"), "WaitList").add(entry);
        }
    }

    @Test
    public void schedulingOpensTheWebOrTheAppScreenByTheOrganizationsWay() throws Exception {
        open();
        // Searched from the whole window because the schedule button is the bottom button, outside
        // the recycler view.
        click(list.getWindow().getDecorView(), list.getString(R.string.wp_apt_schedule));
        Intent intent = started();
        assertEquals(WebSchedulingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(LibraryTestRule.awaitPage(show(intent)).contains("mode=scheduling"));

        // ScheduleType is read when the list opens, so open() runs with NATIVE set and the built
        // screen keeps it after WEB is restored.
        data("Organization").put("ScheduleType", "NATIVE");
        try {
            open();
        } finally {
            data("Organization").put("ScheduleType", "WEB");
        }
        click(list.getWindow().getDecorView(), list.getString(R.string.wp_apt_schedule));
        intent = started();
        assertEquals(ScheduleStartActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(LibraryTestRule.awaitPage(show(intent)).contains("Source=APPOINTMENTS_ACTIVITY"));
    }

    @Test
    public void theVisitGuideEndsInItsPdfOrInItsFailure() throws Exception {
        open();
        click(row("Video Visit"), "Visit Guide");
        Intent intent = started();
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        File pdf = new File(intent.getStringExtra("epic.mychart.android.library.customviews.PdfViewerActivity#EXTRA_FILE_PATH"));
        // A PDF file begins with the %PDF header; ISO-8859-1 maps every byte to one char, so the
        // binary bytes decode without error.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        List<Object> appointments = list(data("Patients", "0"), "Appointments");
        List<Object> saved = new ArrayList<>(appointments);
        // With no appointments on the server the guide cannot be prepared, the failure dialog
        // appears and nothing is started.
        appointments.clear();
        try {
            click(row("Video Visit"), "Visit Guide");
            await(() -> text(dialog().getWindow().getDecorView()).contains(list.getString(R.string.wp_pvg_loading_failed)));
        } finally {
            appointments.addAll(saved);
        }
        assertNull(Shadows.shadowOf(list).peekNextStartedActivity());

        // Dismissed while it is being prepared and the retry's answer is on its way, the answer is
        // dropped and the guide is no longer asked for.
        click(row("Video Visit"), "Visit Guide");
        // The real sleeps give the server time to answer off the main thread, and idleFor moves
        // the looper clock past the guide's poll delay before the dialog's positive button is
        // pressed.
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The condition only waits out 1.5 s of real time while await keeps idling the looper, so
        // any late answer would have run before the final check.
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertNull(Shadows.shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void aLinkedOrganizationIsToldAndItsFailedRefreshLeadsToManagingAccounts() throws Exception {
        open();
        click(row("Physical Therapy"), "Lakeview Clinic");
        // Tapping the organization's name shows a dialog whose text is the
        // wp_apt_organization_info string formatted with that name.
        assertTrue(text(dialog().getWindow().getDecorView()).contains(list.getString(R.string.wp_apt_organization_info, "Lakeview Clinic")));

        Map<String, Object> organization = data("Patients", "0", "LinkedOrganizations", "0");
        organization.put("Reachable", false);
        try {
            open();
            final View banner = list.findViewById(R.id.wp_h2g_refresh_banner);
            // The test waits for full alpha as well as isShown so a fade-in has ended before the
            // banner is clicked.
            await(() -> banner.isShown() && banner.getAlpha() == 1f);
            banner.performClick();
            String page = LibraryTestRule.awaitPage(show(started()));
            assertTrue(page, page.contains("mode=communityupdate") && page.contains("Context=appointments"));
            assertTrue(fetch(page).contains("Lakeview Clinic: could not be reached"));
        } finally {
            organization.put("Reachable", true);
        }
    }

    @Test
    public void theComponentTellsAccessAndOpensTheListAnAppointmentOrABooking() throws Exception {
        // The access status follows the session: NOT_AUTHENTICATED before sign-in,
        // MISSING_SECURITY when the patient lacks RECENTVISITS, ACCESS_ALLOWED otherwise.
        IAppointmentComponentAPI component = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, component.getAccessStatus());
        List<Object> securityPoints = list(data("Patients", "0"), "SecurityPoints");
        securityPoints.remove("RECENTVISITS");
        try {
            LibraryTestRule.signIn("patient", "password");
            assertEquals(ComponentAccessResult.MISSING_SECURITY, component.getAccessStatus());
        } finally {
            securityPoints.add("RECENTVISITS");
        }
        // A fresh sign-in after RECENTVISITS is back gives a session with the restored point.
        LibraryTestRule.signIn("patient", "password");
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, component.getAccessStatus());

        // A null last argument gives the plain list, hosted as AppointmentListFragment in
        // android.R.id.content.
        Intent listIntent = component.createAppointmentIntent(SessionState.getPatientContext(), RuntimeEnvironment.getApplication(), null);
        list = (ComponentActivity) show(listIntent);
        assertTrue(list.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AppointmentListFragment);
        String page = LibraryTestRule.awaitPage(show(component.createAppointmentIntentForOrg(SessionState.getPatientContext(), list, "A9002", null)));
        assertTrue(fetch(page).contains("Skin Check"));

        // A provider that is not bookable gets no intent; a bookable one opens a page whose
        // address carries ProviderID=P1.
        assertNull(component.createProviderIntent(list, new Provider(false)));
        assertTrue(LibraryTestRule.awaitPage(show(component.createProviderIntent(list, new Provider(true)))).contains("ProviderID=P1"));
    }

    /**
     * Fixed IAppointmentProvider with id P1 and no organization info; only its bookable flag
     * differs between the two calls.
     */
    private static class Provider implements IAppointmentComponentAPI.IAppointmentProvider {
        private final boolean bookable;

        Provider(boolean bookable) {
            this.bookable = bookable;
        }

        public String getId() {
            return "P1";
        }

        public boolean isBookable() {
            return bookable;
        }

        public PEOrganizationInfo getOrganizationInfo() {
            return null;
        }
    }
}
