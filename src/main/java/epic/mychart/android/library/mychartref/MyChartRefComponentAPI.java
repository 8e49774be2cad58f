/*
 * Entry points of the reference component: access, language, launch intents for its web pages, and
 * a native card view for one article. Every launch goes through createLaunchIntentWithParams. It
 * checks sign-in, turns the non-blank arguments into named parameters, and wraps a web view
 * fragment in a ComponentActivity intent. openSettings builds that intent for the settings path
 * and starts it. The card view is built in code as a vertical LinearLayout whose image loads
 * asynchronously.
 */
package epic.mychart.android.library.mychartref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The reference (health library) component: its pages open in the library's web host, and its
 * text follows the library's language.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI {
    /**
     * Web mode name given to the web fragment for these pages.
     */
    private static final String WEB_MODE = "mychartref";
    /**
     * Path of the settings page, sent as the "path" parameter.
     */
    private static final String SETTINGS_PATH = "settings";

    /**
     * The pages need the signed-in user's web session.
     */
    @Override
    public boolean isSupported() {
        return AuthenticationUtil.isLoggedIn();
    }

    @Override
    public Locale getLocale() {
        try {
            // Any exception from MyChartManager gives null instead of a failure.
            return MyChartManager.getMyChartManager().getMyChartLanguageLocaleInternal();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void openSettings(Context context) {
        Intent intent = createLaunchIntent(SessionState.getPatientContext(), context, SETTINGS_PATH, context.getString(R.string.wp_mychartref_settings_title));
        // Null when no one is signed in, so nothing opens.
        if (intent != null) {
            // On Android, starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; an Activity context needs no flag.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public Intent createLaunchIntent(PatientContext patientContext, Context activityContext, String path, String title) {
        // No REST URI and no location are given, so only path and title can become parameters.
        return createLaunchIntentWithParams(patientContext, activityContext, path, null, title, null);
    }

    /**
     * Null when the component is not supported; blank parameters are not sent.
     */
    @Override
    public Intent createLaunchIntentWithParams(PatientContext patientContext, Context activityContext, String path, String restUri, String title, String location) {
        if (!isSupported()) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        // Pairs of parameter name and value, in the order they are sent. For example, path
        // "settings" and title "T" with the other two null give two parameters: path, then title.
        String[][] values = {{"path", path}, {"restUri", restUri}, {"title", title}, {"location", location}};
        for (String[] value : values) {
            if (!StringUtils.isBlank(value[1])) {
                parameters.add(new Parameter(value[0], value[1]));
            }
        }
        return ComponentActivity.createIntent(activityContext,
                MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext, patientContext, WEB_MODE, parameters)));
    }

    /**
     * A card of the article: its image, its title, its description (the HTML between the tags)
     * and a button that opens the article. The Spanish label and the user agent are not shown.
     */
    @Override
    public View createMyChartRefView(final Context activityContext, String openTag, String closeTag, final String urlTag, String headerText, String description,
                                     boolean showImage, boolean showReadMore, boolean showDescription, boolean showTitle,
                                     String spanishText, boolean useDarkMode, final String imageUrl, String userAgent) {
        LinearLayout card = new LinearLayout(activityContext);
        card.setOrientation(LinearLayout.VERTICAL);
        // Dark mode gives white text on a dark gray background; otherwise the card has black text
        // on white.
        int textColor = useDarkMode ? Color.WHITE : Color.BLACK;
        card.setBackgroundColor(useDarkMode ? Color.rgb(33, 33, 33) : Color.WHITE);
        // The image view is added before loading starts, so it stays first in the card however
        // long the load takes.
        if (showImage && !StringUtils.isBlank(imageUrl)) {
            final ImageView image = new ImageView(activityContext);
            image.setAdjustViewBounds(true);
            card.addView(image);
            ImageLoader.loadImage(activityContext, new IImageDataSource() {
                @Override
                public String getImageUrl() {
                    return imageUrl;
                }
            }, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                    image.setImageDrawable(drawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                    // A failed load hides the image view so the card keeps no empty space for it.
                    image.setVisibility(View.GONE);
                }
            });
        }
        if (showTitle) {
            TextView title = new TextView(activityContext);
            title.setText(headerText);
            title.setTextColor(textColor);
            // The size is in scaled pixels, the unit setTextSize uses by default.
            title.setTextSize(18);
            card.addView(title);
        }
        if (showDescription) {
            TextView text = new TextView(activityContext);
            // The tags wrap the description before HTML parsing; a blank description gives empty
            // text and drops the tags too.
            text.setText(Html.fromHtml(StringUtils.isBlank(description) ? "" : openTag + description + closeTag));
            text.setTextColor(textColor);
            card.addView(text);
        }
        // The button appears only when the URL is not blank.
        if (showReadMore && !StringUtils.isBlank(urlTag)) {
            Button readMore = new Button(activityContext);
            readMore.setText(R.string.wp_mychartref_read_more);
            readMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the URL in whatever app handles ACTION_VIEW, not in the library's web
                    // host.
                    activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlTag)));
                }
            });
            card.addView(readMore);
        }
        return card;
    }
}
