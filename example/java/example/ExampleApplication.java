package example;

import android.app.Application;

import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;

/**
 * The example host app: it starts the library, points it at the server it is given in the system
 * property "example.server" (the runner's server stand-in) and shows its own main activity after
 * sign-in.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            WPAPIMyChartLibrary.initializeMyChartLibrary(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String server = System.getProperty("example.server");
        if (server != null) {
            UrlProvider.getInstance().setUrl(UrlType.Interconnect, server);
        }
        WPAPIMyChartLibrary.getMyChartLibrary().setMainActivityClass(ExampleActivity.class);
    }
}
