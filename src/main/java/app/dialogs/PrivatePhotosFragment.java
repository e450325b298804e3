/*
 * Shows the private photo count kept in AnalyticsApplication and uploads an image picked from the
 * gallery. A tap starts a pick with request code 200. onActivityResult compresses the chosen
 * image, names the upload after getImei and runs UploadPrivateTask, whose reply reaches
 * onUploadResult. A success raises the stored count by one and redraws it. onResume redraws it as
 * well, so a count changed elsewhere shows on return.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaltelin.gay.AnalyticsApplication;

import app.integrity.AppUtils;
import app.model.PhotoUpload;
import app.net.UploadPrivateTask;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

/**
 * The private-photo part of the own profile: the number of private photos and an upload button
 * (gallery pick, request 200); the reply comes back from UploadPrivateTask in onUploadResult.
 */
public class PrivatePhotosFragment extends Fragment {

    /**
     * Set in onCreateView; showCount dereferences it, so it must not run before the view exists.
     */
    private TextView countText;

    private void showCount() {
        countText.setText(String.valueOf(AnalyticsApplication.getInstance().getPhotos()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_private_photos, container, false);
        countText = v.findViewById(IdRes.private_count);
        showCount();
        v.findViewById(IdRes.private_upload).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            // setDataAndType keeps the gallery URI while adding the type, whereas setType alone
            // would clear the data.
            intent.setDataAndType(intent.getData(), "image/jpg");
            startActivityForResult(intent, 200);
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing intent leaves everything as it was.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                PhotoUpload upload = new PhotoUpload();
                upload.setImageName(AnalyticsApplication.getInstance().getImei());
                upload.setImageData(AppUtils.loadCompressedImage(data.getData(), requireContext().getContentResolver()));
                new UploadPrivateTask(this).execute(upload);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same reply as PrivatePhotosActivity.handleUploadResult: "ok-<id>", "limit", or an error text.
     */
    public void onUploadResult(String result) {
        if (result.contains("ok")) {
            // The count is raised locally, not fetched again, so a stored 3 becomes 4.
            AnalyticsApplication.getInstance().setPhotos(AnalyticsApplication.getInstance().getPhotos() + 1);
            showCount();
        } else if (result.contains("limit")) {
            Toast.makeText(getContext(), getString(StringIds.privateLimitReached), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
        }
    }
}
