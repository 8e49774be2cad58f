/*
 * Checks under Robolectric that a French language override set on the library becomes the locale
 * LocaleUtil reports. It then checks that, after sign-in, the MyChartRef component API's
 * openSettings starts an activity whose loaded page names mode=mychartref and path=settings. The
 * first ComponentActivity is the context for the override and also the launcher whose started
 * intent is captured and replayed into a second ComponentActivity.
 */
package epic.mychart.android.library.mychartref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;

@RunWith(RobolectricTestRunner.class)
public class MyChartRefComponentAPITest {
    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    @Test
    public void theReferenceLocaleIsTheLibraryLanguageAndItsSettingsOpenInTheWebHost() throws Exception {
        Activity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        WPAPIMyChartLibrary.getMyChartLibrary().setLanguageLocaleOverride(host, Locale.FRENCH);
        // This is asserted before sign-in, so the expected locale depends only on the override
        // just set.
        assertEquals(Locale.FRENCH, LocaleUtil.getMyChartLocale());
        LibraryTestRule.signIn("patient", "password");

        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).openSettings(host);

        // Robolectric records the intent that openSettings starts instead of running it, so the
        // test takes that intent here and builds a new ComponentActivity from it to get the page.
        Intent settings = Shadows.shadowOf(host).getNextStartedActivity();
        String page = LibraryTestRule.awaitPage(Robolectric.buildActivity(ComponentActivity.class, settings).setup().get());
        // The page text is the assertion's failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(page, page.contains("mode=mychartref") && page.contains("path=settings"));
    }
}
