/*
 * Checks library-wide settings on the shared library instance, which is already initialized when
 * each test starts: one-time initialization, the screenshot switch on activity windows, the
 * activity classes used for the main and idle-timeout screens, and the language and formatter
 * locale overrides. Each test changes the shared instance and sets most of what it changes back
 * before it ends.
 */
package epic.mychart.android.library.api.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class WPAPIMyChartLibraryTest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    @Test
    public void theLibraryIsInitializedOnlyOnce() {
        // The instance exists before this call, so the explicit initialization below is a second
        // one.
        assertTrue(WPAPIMyChartLibrary.getMyChartLibrary() != null);
        try {
            WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
            fail("a second initialization must throw");
        } catch (Exception expected) {
            // Any exception type passes; only its message is checked.
            assertEquals("The MyChart Library is already initialized", expected.getMessage());
        }
    }

    @Test
    public void screenshotsOffSecureTheLibraryActivitiesAndOnReleasesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();

        // Turning screenshots off sets FLAG_SECURE on the given activity's window.
        WPAPIMyChartLibrary.setScreenshotEnabled(activity, false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // An activity built afterwards also gets the flag, so the setting applies to library
        // activities opened later, not only the one passed in.
        Activity opened = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue((opened.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        WPAPIMyChartLibrary.setScreenshotEnabled(activity, true);
        assertTrue(WPAPIMyChartLibrary.isScreenshotEnabled());
        // Turning screenshots on clears the flag from the given activity; a masked result of 0
        // means the bit is off.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void customMainAndIdleTimeoutActivitiesReplaceTheSignInScreenUntilReset() {
        WPAPIMyChartLibrary library = WPAPIMyChartLibrary.getMyChartLibrary();
        // LoginActivity is the default for both screens.
        assertSame(LoginActivity.class, library.getMainActivityClass());
        assertSame(LoginActivity.class, library.getIdleTimeoutActivityClass());

        library.setMainActivityClass(ComponentActivity.class);
        // A null idle-timeout class is kept as null rather than replaced by the default.
        library.setIdleTimeoutActivityClass(null);
        assertSame(ComponentActivity.class, library.getMainActivityClass());
        assertNull(library.getIdleTimeoutActivityClass());

        // For the main screen, null goes back to LoginActivity, while the idle-timeout class needs
        // useDefaultIdleTimeoutActivityClass to return to it.
        library.setMainActivityClass(null);
        library.useDefaultIdleTimeoutActivityClass();
        assertSame(LoginActivity.class, library.getMainActivityClass());
        assertSame(LoginActivity.class, library.getIdleTimeoutActivityClass());
    }

    @Test
    public void languageAndFormatterOverridesAreKeptAndUsed() {
        WPAPIMyChartLibrary library = WPAPIMyChartLibrary.getMyChartLibrary();
        library.setLanguageLocaleOverride(RuntimeEnvironment.getApplication(), Locale.FRENCH);
        library.setFormatterLocaleOverride(RuntimeEnvironment.getApplication(), Locale.GERMANY);

        assertEquals(Locale.FRENCH, library.getLanguageLocaleOverride());
        assertEquals(Locale.FRENCH, library.getMyChartLanguageLocale());
        assertEquals(Locale.GERMANY, library.getMyChartFormatterLocale());
        // The language override also changes the application's resource configuration locale.
        assertEquals(Locale.FRENCH, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        Date date = new Date(0);
        // The default DateFormat formats the epoch the same as a German one, so the formatter
        // override became the default format locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY).format(date), DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));

        // Clearing the formatter override makes the formatter locale fall back to the language
        // locale, French here.
        library.setFormatterLocaleOverride(RuntimeEnvironment.getApplication(), null);
        assertNull(library.getFormatterLocaleOverride());
        assertEquals(Locale.FRENCH, library.getMyChartFormatterLocale());
    }
}
