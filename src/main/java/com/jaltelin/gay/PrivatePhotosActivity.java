/*
 * Lists the private photos of the id given in the "Phonesex.MESSAGE" extra and lets the user add
 * one from the device. onCreate starts PrivatePhotosTask and shows a loading view, and showPhotos
 * fills the ListView through PrivatePhotoAdapter. An upload goes from the picker result in
 * onActivityResult through UploadPrivateTask to handleUploadResult, which appends the new photo
 * using the bytes kept in imageBytes. A non-null "MODE" extra hides the upload button and sets
 * every loaded photo's id to "0", and a banner ad is loaded on each resume.
 */
package com.jaltelin.gay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.adapters.PrivatePhotoAdapter;
import com.google.android.gms.ads.AdRequest;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.integrity.AppUtils;
import app.model.PhotoUpload;
import app.model.PrivatePhoto;
import app.net.PrivatePhotosTask;
import app.net.UploadPrivateTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

public class PrivatePhotosActivity extends androidx.appcompat.app.AppCompatActivity {


    PrivatePhotoAdapter photoAdapter;

    private AdView adView;
    private ImageView loadingView;

    private String imei;
    /**
     * "MODE" extra; any non-null value hides the upload button and sets the ids of loaded photos
     * to "0".
     */
    private String mode;
    /**
     * Bytes of the last picture read in onActivityResult; handleUploadResult decodes them into the
     * bitmap of the new list entry.
     */
    private byte[] imageBytes;
    private ArrayList photos=new ArrayList();
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPrivatePhotos);
        Intent intent = getIntent();
        imei=intent.getStringExtra("Phonesex.MESSAGE");
        mode =intent.getStringExtra("MODE");
        if(mode!=null)
        {
            ImageButton uploadButton=findViewById(IdRes.uploadButton);
            uploadButton.setVisibility(View.GONE);
        }
        loadingView=(ImageView)findViewById(IdRes.loadingImage);
        Glide
                .with(this)
                .load(DrawableIds.loading)
                .into(loadingView);
        // Glide starts the animation, but the view stays hidden until loadPhotos shows it.
        loadingView.setVisibility(View.GONE);

        adView = (AdView) findViewById(IdRes.adView);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("start",imei);

        // Logs an event named after this class with the viewed id.
        analytics.logEvent(getClass().getSimpleName(), bundle);

        loadPhotos();
    }


    /**
     * Starts loading and shows the loading view; showPhotos hides it again.
     */
    private void loadPhotos() {
        new PrivatePhotosTask(this).execute(imei);
        loadingView.setVisibility(View.VISIBLE);
    }


    private void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }
    private void loadAd( ) {
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
    private FirebaseAnalytics analytics;

    /**
     * Shows the loaded photos, replacing the list. In a non-null mode every photo's id becomes
     * "0". An empty result is replaced by one placeholder with the default picture and id "0", so
     * the list is never empty.
     */
    public void showPhotos(ArrayList res) {
        loadingView.setVisibility(View.GONE);
        photos=res;
        final ListView listView = (ListView) findViewById(IdRes.photoList);

        if (photos.size() > 0) {

            if(mode!=null) {

                for (Object photo : photos) {
                    ((PrivatePhoto) photo).setId("0");
                }

            }
            photoAdapter = new PrivatePhotoAdapter(this, photos);
            listView.setAdapter(photoAdapter);

        } else {
            photos = new ArrayList();
            PrivatePhoto placeholder=new PrivatePhoto();
            placeholder.setId("0");
            placeholder.setImage(BitmapFactory.decodeResource(getResources(), DrawableIds.defaultPicture));
            photos.add(placeholder);
            photoAdapter = new PrivatePhotoAdapter(this, photos);
            listView.setAdapter(photoAdapter);

        }

    }

    /**
     * Handles the upload answer. Any text containing "ok" counts as success: quotes are removed
     * and the part between the first and second '-' is the new photo's id, so the quoted answer
     * ok-57 becomes ok-57 and gives id 57. The stored photo count rises by one and the photo is
     * appended from imageBytes. Text containing "limit" shows the limit toast and is logged; any
     * other text is shown as it is.
     */
    public void handleUploadResult(String resultCode) {
        loadingView.setVisibility(View.GONE);
        if (resultCode.contains( "ok" )) {
            resultCode=resultCode.replaceAll("\"","");
             int photoCount = (AnalyticsApplication.getInstance().getPhotos()) + 1;
                AnalyticsApplication.getInstance().setPhotos(photoCount);
            String uploadId=resultCode.split("-")[1];
            PrivatePhoto uploaded=new PrivatePhoto();
            uploaded.setImage(BitmapFactory.decodeByteArray(imageBytes, 0,  imageBytes.length));
            uploaded.setId(uploadId);
            photos.add(uploaded);
            photoAdapter.notifyDataSetChanged();


            Bundle bundle = new Bundle();
            bundle.putString("done", imei);
            bundle.putString("position", "response");

            analytics.logEvent("upload_private",  bundle);
        }else
        { if (resultCode.contains("limit"))
        {   showToast(getResources().getString(StringIds.privateLimitReached),Toast.LENGTH_SHORT);
            Bundle bundle = new Bundle();
            bundle.putString("limit_reached", imei);
            bundle.putString("position", "response");

            analytics.logEvent("upload_private",  bundle);

        }else
        {showToast(resultCode,Toast.LENGTH_SHORT);
        }
        }

    }


    /**
     * Opens the system image picker; its result comes back to onActivityResult with request code
     * 200.
     */
    public void SavePrivatePhoto(View v)
    {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setDataAndType(intent.getData(), "image/jpg");
        startActivityForResult(intent, 200);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // The whole picture is read uncompressed through a file descriptor from the
                // content resolver into imageBytes before the upload starts.
                Uri imageUri = data.getData();

                try (ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(imageUri,"r");
                     FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
                    int bufferSize = 1024*1024;
                    // Example: available() of 300000 gives a 300000-byte buffer, while 5000000 is
                    // capped at 1048576 and the loop then reads the file in chunks of that size.
                    int readBufferSize = Math.min(inputStream.available(), bufferSize);
                    if (readBufferSize <= 0) {
                        // available() may report 0; a zero-length buffer would never advance the read loop
                        readBufferSize = bufferSize;
                    }
                    final byte[] buffer = new byte[readBufferSize];
                    int read;
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    imageBytes = outputStream.toByteArray();
                    inputStream.close();
                    outputStream.close();
                  PhotoUpload  upload = new PhotoUpload();
                    upload.setImageName(imei);
                    upload.setImageData(imageBytes);

                    if (requestCode == 200) {
                        try {
                            // The loading view is shown once the task has started;
                            // handleUploadResult hides it.
                            new UploadPrivateTask(this).execute(upload);
                            loadingView.setVisibility(View.VISIBLE);

                        } catch (Exception e) {

                            Bundle bundle = new Bundle();
                            bundle.putString("error", imei);
                            bundle.putString("position", "response");
                            analytics.logEvent("upload_private", bundle);
                            showToast("Error",Toast.LENGTH_SHORT);
                        }
                    }
                }catch (Exception e)
                {e.printStackTrace();
                    showToast("Error",Toast.LENGTH_SHORT);}





            }
        }

    }

        @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();


    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }
    @Override
    protected void onResume() {
        // Each resume builds a new AdRequest and loads a fresh banner; onPause pauses the view and
        // onDestroy releases it.
        if (adView != null) {
            loadAd();
        }
        super.onResume();

    }


}
