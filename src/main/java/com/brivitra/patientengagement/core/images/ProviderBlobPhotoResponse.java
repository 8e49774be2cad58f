package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of GetProviderBlobPhoto: the provider's photo as Base64 image bytes.
 */
public class ProviderBlobPhotoResponse {
    @SerializedName("Photo")
    private String photo;

    /**
     * Null when there is no photo or it does not decode.
     */
    public BitmapDrawable getBitmapDrawable(Context context) {
        if (StringUtils.isBlank(photo)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
