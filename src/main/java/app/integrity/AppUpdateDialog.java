/*
 * Builds and shows an update prompt that cannot be cancelled. When analytics is given, it first
 * logs an updateapp_show event carrying the calling activity's simple class name. The positive
 * button sends the user to the package's store listing and then calls the listener's onUpdate. The
 * optional later button dismisses the dialog and calls onCancel. The listener may be null on both
 * paths.
 */
package app.integrity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.res.StringIds;

public abstract class AppUpdateDialog {
    public interface UpdateListener {
        void onUpdate();
        void onCancel();
    }

    private static void openStore(Activity activity, String packageName, UpdateListener listener, DialogInterface dialog, int id) {
        try {
            // The store app's market: URI is tried first.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // No app handles market: URIs, so the web listing opens instead. An exception from
            // this second start is not caught, and it leaves the method before the listener runs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        if (listener!=null)
            listener.onUpdate();
    }

    private static void onLaterClicked(UpdateListener listener, DialogInterface dialog, int id) {
        dialog.dismiss();
        if (listener!=null)
            listener.onCancel();
    }

    public static void showUpdateDialog(Activity activity, String packageName, FirebaseAnalytics analytics, boolean enableLater, UpdateListener listener)
    {
        if (analytics!=null)
        {
            Bundle bundle= new Bundle();
            bundle.putString("on_activity", activity.getClass().getSimpleName());
            analytics.logEvent("updateapp_show", bundle);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(StringIds.updateTitle))
                .setMessage(StringIds.updateMessage)
                .setPositiveButton(activity.getString(StringIds.positiveLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { openStore(activity, packageName, listener, dialog, id); }
                });

        // Without enableLater the dialog has no negative button at all.
        if (enableLater)
            builder.setNegativeButton(activity.getString(StringIds.laterLabel), (dialog, id) -> onLaterClicked (listener, dialog, id) );

        Dialog dialog = builder.create();
        // Back press and outside taps cannot close the dialog, so when enableLater is false the
        // update button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }
}
