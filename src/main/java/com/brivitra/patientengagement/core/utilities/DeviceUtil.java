package com.brivitra.patientengagement.core.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Provides static device-specific utility methods.
 */
public class DeviceUtil {

    /**
     * Gets a string representation of the current device.
     *
     * @return - The device's model name.
     */
    public static String getDeviceName() {
        return getDeviceModelName();
    }

    /**
     * Returns the display name of the user.
     *
     * @return - The current user's display name.
     */
    public static String getUserDisplayName(UserContext userContext) {
        // userContext and its user must not be null.
        return userContext.getUser().getDisplayName();
    }

    /**
     * Gets the model and manufacturer of the current device.
     *
     * @return - The device's model name.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER.trim();
        String model = Build.MODEL;

        // The manufacturer is not repeated when the model already includes it. The check is
        // case-sensitive: manufacturer "abc" with model "abc 1" is returned as is, while model "1"
        // gets the manufacturer and a space in front.
        if (model.startsWith(manufacturer)) {
            return model;
        }
        else {
            return StringUtils.capitalize(manufacturer) + ' ' + model;
        }
    }

    /**
     * Only the Uri's path is used, so it must name a readable local file.
     */
    public static void copyUriToDownloads(final Context context, final Uri source) {
        copyToDownloads(context, new File(source.getPath()));
    }

    /**
     * Given a context and a File, will save the file to the user's downloads
     *
     * @param context The current context
     * @param source The source File
     */
    public static void copyToDownloads(final Context context, final File source) {
        // The name must contain a dot, otherwise substring throws. Only the last extension is
        // swapped for .pdf, e.g. a.b.tmp becomes a.b.pdf.
        String fileName = source.getName().substring(0, source.getName().lastIndexOf("."))+".pdf";
        File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        try {
            FileUtils.copy(source, destination);
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers the copy with the download manager as a PDF and shows a completion
            // notification.
            downloadManager.addCompletedDownload(destination.getName(), destination.getName(), true, "application/pdf", destination.getAbsolutePath(), destination.length(), true);
            ToastUtil.makeText(context, R.string.wp_pdf_download_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Only IOException is reported to the user; other exceptions propagate.
            e.printStackTrace();
            ToastUtil.makeText(context, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
