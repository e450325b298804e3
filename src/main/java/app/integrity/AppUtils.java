/*
 * Static helpers with no shared state. They cover level-indexed strings from resources, theme
 * choice from the application's theme color, dp and screen-width conversions, adaptive banner
 * sizing, UTC ISO formatting, JPEG re-encoding of picked images with downscaling, token expiry
 * checks and parsing of /Date(ms)/ strings. Several of them catch every exception and return a
 * fallback (null, true or the current time) instead of throwing.
 */
package app.integrity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.StyleIds;
import app.res.StringIds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.google.android.gms.ads.AdSize;

import org.json.JSONObject;

public abstract class AppUtils {
    /**
     * Levels 1 and 2 reuse the dialog button labels. Any other level, including 0 or a negative
     * one, gets fallbackText.
     */
    public static String getTitleForLevel(int level, Context context)
    {
        switch (level)
        {
            case 1:
                return context.getResources().getString(StringIds.positiveLabel);
            case 2:
                return context.getResources().getString(StringIds.laterLabel);
        }
        return context.getResources().getString(StringIds.fallbackText);
    }

    /**
     * Levels 1 to 3 each have a message; level 4 already falls back here, unlike in
     * getButtonForLevel.
     */
    public static String getMessageForLevel(int level, Context context)
    {
        switch (level)
        {
            case 1:
                return context.getResources().getString(StringIds.levelOneMessage);
            case 2:
                return context.getResources().getString(StringIds.levelTwoMessage);
            case 3:
                return context.getResources().getString(StringIds.levelThreeMessage);
        }
        return context.getResources().getString(StringIds.fallbackText);
    }

    /**
     * Same scheme with four levels, so level 5 is the first to return fallbackText.
     */
    public static String getButtonForLevel(int level, Context context)
    {
        switch (level)
        {
            case 1:
                return context.getResources().getString(StringIds.levelOneButton);
            case 2:
                return context.getResources().getString(StringIds.levelTwoButton);
            case 3:
                return context.getResources().getString(StringIds.levelThreeButton);
            case 4:
                return context.getResources().getString(StringIds.levelFourButton);
        }
        return context.getResources().getString(StringIds.fallbackText);
    }

    public static int getThemeRes()
    {
        // An exact, case-sensitive match on "blue" picks blueTheme and any other value picks
        // defaultTheme; a null color would throw.
        return AnalyticsApplication.getInstance().getThemeColor().equals("blue")? StyleIds.blueTheme : StyleIds.defaultTheme;
    }

    /**
     * Selects which AdSize factory createAdSize calls; only InlineFixed uses maxHeight.
     */
    public enum AdSizeMode { Anchored, Inline, InlineFixed	}

    public static int dpToPx(Activity activity, int dp)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        // The cast truncates: 10 dp at density 2.75 is 27.5, returned as 27.
        return (int)(dp * density);
    }

    public static String formatIsoDate(Date date) {
        try {
            // Millisecond precision with a literal Z, with the zone set to UTC to match it. A new
            // formatter is built on each call because SimpleDateFormat is not thread-safe. Any
            // exception, such as one from a null date, yields null.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static AdSize createAdSize(Activity activity, AdSizeMode adSizeMode, int maxHeight) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Screen width in dp, truncated: 1080 px at density 2.625 gives 411.4, so 411.
        int adWidth = (int) (adWidthPixels / density);

        AdSize adaptiveAdSize;
        switch (adSizeMode)
        {
            case Anchored:
                adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                break;
            case Inline:
                adaptiveAdSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth);
                break;
            case InlineFixed:
                adaptiveAdSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight);
                break;
            default:
                adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }

        return adaptiveAdSize;
    }

    public static byte[] loadCompressedImage(Uri selectedImage, ContentResolver contentResolver)
    {
        try
        {
            // A null Uri or resolver returns null. Errors from opening, decoding or compressing
            // are swallowed by the catch below and also return null.
            if (selectedImage!=null && contentResolver!=null)
            {
                // The longest side allowed before downscaling; a side of exactly 1600 already
                // takes the scaling branch, with a factor of 1.
                int maxSize = 1600;

                ExifInterface exif;
                // This stream is closed as soon as EXIF is read; getBitmap below opens the content
                // again.
                try (InputStream in = contentResolver.openInputStream(selectedImage)) {
                    exif = new ExifInterface(in);
                }

                // Only the three rotate tags set an angle; mirrored or undefined orientations
                // leave it at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int angle = 0;

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    angle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    angle = 270;
                }

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage);

                // When both sides are under 1600, the bitmap is re-encoded as JPEG at quality 100
                // without a matrix.
                if (bitmap.getWidth() < maxSize && bitmap.getHeight() < maxSize)
                {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();

                    return byteArray;
                }
                else {
                    float proportionalWidth;
                    float proportionalHeight;

                    proportionalWidth = (float)maxSize / bitmap.getWidth();
                    proportionalHeight= (float)maxSize / bitmap.getHeight();

                    // The smaller factor makes both sides fit. For 3200x2400 the factors are 0.5
                    // and 0.667, so 0.5 is used and the result is 1600x1200, or 1200x1600 after a
                    // 90 degree rotation.
                    float proportion = Math.min(proportionalWidth, proportionalHeight);

                    Matrix matrix = new Matrix();

                    // Rotation is applied before scaling; because the scale is uniform, this order
                    // does not change the final size.
                    matrix.postRotate(angle);
                    matrix.postScale(proportion, proportion);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() , bitmap.getHeight(), matrix, true);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();

                    return byteArray;
                }
            }
            return null;
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    /**
     * Returns pixels, not dp.
     */
    public static int getScreenWidth(Activity activity)
    {
        // widthPixels is already an int, so rounding returns it unchanged; the result is physical
        // pixels, whereas createAdSize divides by density.
        float widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        return Math.round(widthPixels);
    }

    /**
     * Reads the exp claim, in seconds, as JSON from the second dot-separated segment decoded as
     * URL-safe Base64. For example, exp 1000 with the clock at 800 leaves 200 seconds, so the
     * token counts as expired; with the clock at 600, 400 seconds remain and it counts as valid.
     */
    public static boolean isTokenExpired(String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length < 2) {
                return true; // Invalid token format
            }

            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE));
            JSONObject payloadJson = new JSONObject(payload);
            long expirationTimestamp = payloadJson.getLong("exp");

            // Get current time in seconds
            long currentTimestamp = System.currentTimeMillis() / 1000;

            // Check if the token expires within 5 minutes (300 seconds)
            return (expirationTimestamp - currentTimestamp) <= 300;
        } catch (Exception e) {
            // A null token, a payload that is not Base64 or JSON, or a missing exp all reach this
            // catch.
            e.printStackTrace();
            return true; // Consider token expired if any exception occurs
        }
    }

    /**
     * Accepts the whole form /Date(digits)/, so "/Date(1000)/" becomes 1000 ms. replaceAll leaves
     * a string that doesn't match unchanged, so parseLong gets it raw: a plain digit string still
     * parses, while offsets or negatives throw.
     */
    public static Date parseDotNetDate(String dotNetDate)   {
        try {
            // Keep only the milliseconds inside /Date(...)/
            String epoch = dotNetDate.replaceAll("^/Date\\((\\d+)\\)/$", "$1");

            // Parse value
            Long epochMillisecond = Long.parseLong(epoch);

            // Create Date
            Date date = new Date(epochMillisecond);

            // Calendar set to the UTC time zone
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);   // assigns calendar to given date
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            return calendar.getTime();
        }
        catch (Exception e) {
            // Null or unparsable input returns the current time, not null.
            return new Date();
        }
    }
}
