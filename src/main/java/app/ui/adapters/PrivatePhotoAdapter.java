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
import java.util.concurrent.TimeUnit;

import app.model.PrivatePhoto;
import app.net.DeletePrivateTask;

/**
 * Rows of private photos, each with a trash button that deletes the photo through
 * DeletePrivateTask.
 */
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
            convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.row_photo_upload, parent, false);;
        }

        ImageView pic = (ImageView) convertView.findViewById(IdRes.imageViewthumb);
        pic.setImageBitmap(photo.getImage());

        ImageButton trash = (ImageButton) convertView.findViewById(IdRes.imagebuttontrash);
        // A photo with id "0" gets no delete button.
        if (photo.getId().equals("0")){
            trash.setVisibility(View.GONE);
        }
        trash.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Blocks the click for up to 3000 ms. A timeout, an interrupt or a
                            // task exception falls into the catch and shows the same "Error"
                            // toast. A result of -1 is a failure.
                            Integer result = (Integer) new DeletePrivateTask().execute(photo.getId()).get(3000L, TimeUnit.MILLISECONDS);
                            if (result!=-1) {
                                remove(photo);
                                notifyDataSetChanged();
                                // Keeps the app-wide photo count in step with the removed row.
                                int photos = AnalyticsApplication.getInstance().getPhotos() - 1;
                                AnalyticsApplication.getInstance().setPhotos(photos);
                            }else {
                                CharSequence text = "Error";
                                Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            CharSequence text = "Error";
                            Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        return convertView;
    }
}
