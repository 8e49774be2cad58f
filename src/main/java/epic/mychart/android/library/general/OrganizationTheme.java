/*
 * Parses each theme colour from the server's string on every call through parse. Nothing is
 * cached, so each getter falls back to its own default independently.
 */
package epic.mychart.android.library.general;

import android.graphics.Color;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

/**
 * An organization's colours, sent as "#RRGGBB"; a missing or unreadable colour falls back to the
 * library's default.
 */
public class OrganizationTheme implements IPETheme {
    private static final int DEFAULT_COLOR = Color.rgb(11, 92, 173);

    @SerializedName("HeaderColor")
    private String headerColor;
    @SerializedName("HeaderTextColor")
    private String headerTextColor;
    @SerializedName("BackgroundColor")
    private String backgroundColor;
    @SerializedName("TintColor")
    private String tintColor;
    @SerializedName("LinkColor")
    private String linkColor;
    @SerializedName("ButtonColor")
    private String buttonColor;
    @SerializedName("NegativeButtonColor")
    private String negativeButtonColor;

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour names, and throws
     * IllegalArgumentException for anything else. For example, "#336699" gives an opaque colour,
     * while "336699" without the '#' falls back to defaultColor.
     */
    private static int parse(String color, int defaultColor) {
        try {
            return color == null ? defaultColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    @Override
    public int getHeaderColor() {
        return parse(headerColor, DEFAULT_COLOR);
    }

    @Override
    public int getHeaderTextColor() {
        // Header text and background default to white, not to DEFAULT_COLOR.
        return parse(headerTextColor, Color.WHITE);
    }

    @Override
    public int getBackgroundColor() {
        return parse(backgroundColor, Color.WHITE);
    }

    @Override
    public int getTintColor() {
        return parse(tintColor, DEFAULT_COLOR);
    }

    @Override
    public int getLinkColor() {
        return parse(linkColor, DEFAULT_COLOR);
    }

    @Override
    public int getButtonColor() {
        return parse(buttonColor, DEFAULT_COLOR);
    }

    @Override
    public int getNegativeButtonColor() {
        // The negative button has its own fixed default instead of DEFAULT_COLOR.
        return parse(negativeButtonColor, Color.rgb(176, 0, 32));
    }
}
