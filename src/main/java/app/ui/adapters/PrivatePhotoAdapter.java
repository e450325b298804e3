/*
 * Shows a list of private photos, each row with a thumbnail and a delete button. Pressing delete
 * starts a task with the photo's id. On success the row leaves the list and the app's photo count
 * drops by one; otherwise an "Error" toast appears.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.IdRes;
import app.res.LayoutIds;

import java.util.ArrayList;

import app.model.PrivatePhoto;
import app.net.DeletePrivateTask;

public class PrivatePhotoAdapter extends ArrayAdapter {
    ArrayList items;
    Context context;

 public PrivatePhotoAdapter(Context context, ArrayList items) {
        super(context, LayoutIds.row_photo_upload, items);
        this.items = items;
        this.context = context;
}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivatePhoto photo = (PrivatePhoto) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.row_photo_upload, parent, false);
        }

        ImageView pic = (ImageView) convertView.findViewById(IdRes.imageViewthumb);
        pic.setImageBitmap(photo.getImage());

        ImageButton trash = (ImageButton) convertView.findViewById(IdRes.imagebuttontrash);
        // A photo whose id is "0" gets no delete button. Visibility is set in both branches
        // because a recycled row may carry the other state.
        if (photo.getId().equals("0")){
            trash.setVisibility(View.GONE);
        } else {
            trash.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind, so a recycled row deletes the photo now at this
        // position rather than the one it first showed.
        trash.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row is updated when the task answers, however long the request
                            // takes. A result of -1 is a failure and shows the same "Error" toast
                            // as a task that cannot start.
                            new DeletePrivateTask() {
                                @Override
                                protected void postResult(Integer result) {
                                    if (result!=-1) {
                                        remove(photo);
                                        notifyDataSetChanged();
                                        // The count is read and written back in two calls; for
                                        // example, a count of 4 becomes 3.
                                        int photos = AnalyticsApplication.getInstance().getPhotos() - 1;
                                        AnalyticsApplication.getInstance().setPhotos(photos);
                                    }else {
                                        CharSequence text = "Error";
                                        Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute(photo.getId());

                        } catch (Exception e) {
                            CharSequence text = "Error";
                            Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        return convertView;
    }
}
