/*
 * Displays a picture passed in the fragment arguments and lets the user either pick a new image
 * from the gallery or dismiss the dialog. The gallery picker is launched from the hosting activity
 * with request code 100, so its result arrives in that activity's onActivityResult, not in this
 * fragment. The dialog cannot be cancelled by the back key or an outside touch, which leaves its
 * two buttons as the only way to close it.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.res.StringIds;

public class PhotoDialogFragment extends DialogFragment {

    private ImageView photoView;
    private Bitmap photo;
    private FirebaseAnalytics analytics;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(app.res.LayoutIds.dialog_photo, null);
        builder.setView(view);

        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Requires an arguments bundle. A missing "userpic" entry yields null and leaves the
        // layout's image in place.
        photo = this.getArguments().getParcelable("userpic");

        photoView = view.findViewById(app.res.IdRes.photo_image);

        // If the load throws, the bundled default avatar is decoded and shown instead.
        try {
            if (photo != null) {
                Glide.with(this)
                        .load(photo)

                        .into(photoView);
            }

        } catch (Exception e) {
            Bitmap noAvatarPic = BitmapFactory.decodeResource(this.getResources(), app.res.DrawableIds.default_avatar);
            photoView.setImageBitmap(noAvatarPic);
        }

        builder.setPositiveButton(StringIds.choose_photo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Let the user pick an image from the gallery

                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                // setDataAndType keeps the URI set by the constructor while adding the MIME type.
                // Calling setType alone would clear the data.
                galleryIntent.setDataAndType(galleryIntent.getData(), "image/jpg");
                // Started on the activity rather than the fragment, so the activity must check
                // request code 100 when the result comes back.
                getActivity().startActivityForResult(galleryIntent, 100);


            }
        }).setNegativeButton(StringIds.dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PhotoDialogFragment.this.getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Together with the next line, this blocks dismissal by back press or by touching outside
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
