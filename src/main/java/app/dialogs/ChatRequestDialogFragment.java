/*
 * Builds a chat-request dialog that shows the requesting user's name and avatar, and on acceptance
 * opens PhoneSexActivity for that user. onCreateDialog reads the name, imei and picture from the
 * fragment arguments, so the fragment must be created with an arguments bundle carrying those
 * keys. Accepting dismisses the dialog, starts the activity and logs an analytics event.
 * Dismissing only cancels the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;

import app.res.StringIds;

public class ChatRequestDialogFragment extends DialogFragment {

    private String username;
    private ShapeableImageView avatarView;
    private TextView nameView;
    private Bitmap userPic;
    private String imei;
    private FirebaseAnalytics analytics;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(app.res.LayoutIds.dialog_chat_request, null);
        builder.setView(view);

        analytics = FirebaseAnalytics.getInstance(getActivity());

        // getArguments() is dereferenced directly, so showing this fragment without arguments
        // throws here. A missing key only yields null.
        username = this.getArguments().getString("username");
        imei = this.getArguments().getString("userimei");
        userPic = this.getArguments().getParcelable("userpic");

        avatarView = view.findViewById(app.res.IdRes.avatar_image);
        nameView = view.findViewById(app.res.IdRes.username_text);

        // When no picture was passed, the avatar keeps whatever the layout gives it. If loading
        // throws, the bundled default avatar is decoded and shown instead.
        try {
            if (userPic != null) {
                Glide.with(this)
                        .load(userPic)

                        .into(avatarView);
            }

        } catch (Exception e) {
            Bitmap noAvatarPic = BitmapFactory.decodeResource(this.getResources(), app.res.DrawableIds.default_avatar);
            avatarView.setImageBitmap(noAvatarPic);
        }


        nameView.setText(username);

        // The title is the localized request text with a fixed suffix appended.
        builder.setTitle(getString(StringIds.chat_request_title) + "\uD83D\uDC9C")
                // Add action buttons
                .setPositiveButton(StringIds.chat_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i = new Intent(getContext(), PhoneSexActivity.class);
                        // Puts the other user's imei under USERIMEI, this user's imei from the
                        // application singleton under Phonesex.MESSAGE, and the other user's name
                        // under UTENTE.
                        i.putExtra("USERIMEI", imei);
                        i.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
                        i.putExtra("UTENTE", username);
                        startActivity(i);
                        // Logged after the activity is started, with no event parameters.
                        analytics.logEvent("chat_show", null);

                    }
                })
                .setNegativeButton(StringIds.dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChatRequestDialogFragment.this.getDialog().cancel();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
