package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Locale;

/**
 * MyChartRef component. Check isSupported() before launching anything. getLocale() supplies the
 * locale for its displayed text. createLaunchIntentWithParams extends createLaunchIntent with
 * restUri and location; note that activityContext comes second, after patientContext.
 * createMyChartRefView wraps the styled HTML between openTag and closeTag. Its four adjacent
 * booleans (showImage, showReadMore, showDescription, showTitle) are independent and must be
 * passed in exactly that order, since a swap compiles silently. spanishText is supplied by the
 * caller rather than looked up. userAgent and imageUrl are likewise passed through by the caller.
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {
    /**
     * Returns whether the MyChartRef component is supported.
     *
     * @return Whether the MyChartRef component is supported.
     */
    boolean isSupported();

    /**
     * Returns the {@link Locale} to use when displaying text in the MyChartRef component.
     *
     * @return The {@link Locale} to use when displaying text in the MyChartRef component.
     */
    Locale getLocale();

    /**
     * Launches the MyChartRef settings page.
     *
     */
    void openSettings(Context context);

    /**
     * Creates an {@link Intent intent} to launch a page on the MyChart Referential website.
     *
     * @param patientContext The context that the MyChartRef component is being launched in.
     * @param path The path to a site page or to an article topic on the MyChart Referential web-site.
     * @param title The title of the link, its display is dependent on the site.
     */
    Intent createLaunchIntent(PatientContext patientContext, Context activityContext, String path, String title);

    /**
     * Creates an {@link Intent intent} to launch a page on the MyChart Referential web-site.
     *
     * @param patientContext The context that the MyChartRef component is being launched in.
     * @param path The path to a site page or to an article topic on the MyChart Referential web-site.
     * @param title The title of the link.
     */
    Intent createLaunchIntentWithParams(PatientContext patientContext, Context activityContext, String path, String restUri, String title, String location);

    /**
     * Generates and returns a MyChartRef View from the given parameters.
     *
     *
     * @param activityContext The {@link Context} to use when creating the MyChartRef View and
     *                           the inner spans when constructing the styled HTML.
     *
     * @param openTag The opening HTML tag to be used when wrapping the styled HTML.
     * @param closeTag The closing HTML tag to be used when wrapping the styled HTML.
     * @param urlTag The URL of the article to display.
     * @param headerText The title of the card to display.
     * @param description The description of the card to display.
     * @param showImage Indicates that MyChartRef View should display the banner image.
     * @param showReadMore Indicates that MyChartRef View should display the "Read More" button.
     * @param showDescription Indicates that MyChartRef View should display the description.
     * @param showTitle Indicates that MyChartRef View should display the title.
     * @param spanishText The word for "Spanish" in Spanish.
     * @param useDarkMode Indicates that the MyChartRef View should use dark mode styling.
     * @param imageUrl The URL of the image to be displayed in the banner.
     * @param userAgent The user-agent.
     * @return the MyChartRef View.
     */
    View createMyChartRefView(Context activityContext, String openTag, String closeTag, String urlTag, String headerText, String description, boolean showImage, boolean showReadMore, boolean showDescription, boolean showTitle, String spanishText, boolean useDarkMode, String imageUrl, String userAgent);
}
