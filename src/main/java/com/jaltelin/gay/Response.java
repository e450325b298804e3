/*
 * Shows and edits the signed-in user's profile, reading every value from the AnalyticsApplication
 * singleton. Each dialog listener first stores the chosen value in that singleton and then starts
 * a network task. The task's reply comes back to onProfileSaved, onProfileUpdated,
 * onProfileImageUploaded or onPositionSet. These redraw the screen or show the error string.
 * onCreate inflates the layout and creates the LocationHelper, and onResume needs both.
 */
package com.jaltelin.gay;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import app.dialogs.AgeDialogFragment;
import app.dialogs.ChildDialogFragment;
import app.dialogs.DrinkDialogFragment;
import app.dialogs.HeightDialogFragment;
import app.dialogs.IncomeDialogFragment;
import app.dialogs.InstructionDialogFragment;
import app.dialogs.PhotoDialogFragment;
import app.dialogs.RelationDialogFragment;
import app.dialogs.SmokeDialogFragment;
import app.dialogs.UsernameDialogFragment;
import app.dialogs.WeightDialogFragment;
import app.integrity.AppUtils;
import app.integrity.LocationHelper;
import app.model.FieldUpdate;
import app.model.IpLocation;
import app.model.PhotoUpload;
import app.net.SetLocationTask;
import app.net.SetNewUserTask;
import app.net.UpdateInformationTask;
import app.net.UploadImageTask;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

/**
 * The user's own profile in the drawer: picture, username, age, city and the eight profile fields,
 * each edited through its dialog and saved to the server, and the way to the private photos and
 * the settings.
 */
public class Response extends DrawerActivity implements AgeDialogFragment.AgeDialogListener,
        UsernameDialogFragment.UsernameListener, RelationDialogFragment.RelationListener,
        HeightDialogFragment.HeightDialogListener, WeightDialogFragment.WeightListener,
        IncomeDialogFragment.IncomeDialogListener, InstructionDialogFragment.InstructionDialogListener,
        ChildDialogFragment.ChildDialogListener, SmokeDialogFragment.SmokeListener,
        DrinkDialogFragment.DrinkDialogListener, LocationHelper.LocationCallback {

    /**
     * Created in onCreate. OpenGPS, OpenLocation, onResume, onLocationError and the permission
     * result all use it.
     */
    private LocationHelper gpsHelper;
    /**
     * Null until a gallery pick succeeds in onActivityResult, so OpenPhoto may hand the dialog a
     * null picture.
     */
    private Bitmap picture;

    /**
     * Redraws every field from the singleton. An empty username, a null or empty city, or an age,
     * height or weight of 0 or less all show the "not specified" text. For example, height 0 shows
     * that text, while height 180 shows "180". The five level fields are turned into text by
     * AppUtils.
     */
    private void showProfile() {
        AnalyticsApplication app = AnalyticsApplication.getInstance();
        String none = getString(StringIds.not_specified);
        ((TextView) findViewById(IdRes.user_name)).setText(app.getUsername().equals("") ? none : app.getUsername());
        ((TextView) findViewById(IdRes.user_age)).setText(app.getAge() > 0 ? String.valueOf(app.getAge()) : none);
        ((TextView) findViewById(IdRes.user_city)).setText(app.getCity() == null || app.getCity().equals("") ? none : app.getCity());
        ((TextView) findViewById(IdRes.relation_value)).setText(AppUtils.getButtonForLevel(app.getRelation(), this));
        ((TextView) findViewById(IdRes.height_value)).setText(app.getHeight() > 0 ? String.valueOf(app.getHeight()) : none);
        ((TextView) findViewById(IdRes.weight_value)).setText(app.getWeight() > 0 ? String.valueOf(app.getWeight()) : none);
        ((TextView) findViewById(IdRes.income_value)).setText(AppUtils.getMessageForLevel(app.getIncome(), this));
        ((TextView) findViewById(IdRes.instruction_value)).setText(AppUtils.getMessageForLevel(app.getInstruction(), this));
        ((TextView) findViewById(IdRes.child_value)).setText(AppUtils.getTitleForLevel(app.getChild(), this));
        ((TextView) findViewById(IdRes.smoke_value)).setText(AppUtils.getTitleForLevel(app.getSmoke(), this));
        ((TextView) findViewById(IdRes.drink_value)).setText(AppUtils.getTitleForLevel(app.getDrink(), this));
    }

    /**
     * Sends one profile field; the server's reply arrives in onProfileSaved.
     */
    private void saveField(String key, int value) {
        // Sends only the field that changed. The singleton was already updated by the caller, so
        // onProfileSaved can redraw from it.
        FieldUpdate update = new FieldUpdate();
        update.imei = AnalyticsApplication.getInstance().getImei();
        update.key = key;
        update.value = value;
        new UpdateInformationTask(this).execute(update);
    }

    /**
     * Sends username, age and both sexes together; the server's reply arrives in onProfileUpdated.
     */
    private void saveProfile() {
        AnalyticsApplication app = AnalyticsApplication.getInstance();
        // An IpLocation carries the profile fields to SetNewUserTask, alongside the device
        // language from the default locale.
        IpLocation profile = new IpLocation();
        profile.setImei(app.getImei());
        profile.setUsername(app.getUsername());
        profile.setAge(app.getAge());
        profile.setDesiredSex(app.getDesiredSex());
        profile.setMySex(app.getUserSex());
        profile.setLang(Locale.getDefault().getLanguage());
        new SetNewUserTask(this).execute(profile);
    }

    /**
     * Uses the platform fragment manager, since these are android.app.DialogFragment dialogs.
     */
    private void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Passes the current picture under "userpic". A new pick comes back through onActivityResult
     * with request 100.
     */
    public void OpenPhoto(View v) {
        PhotoDialogFragment dialog = new PhotoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userpic", picture);
        dialog.setArguments(bundle);
        showDialog(dialog, "DialogPhoto");
    }

    /**
     * Each Open method ignores the clicked View and shows a fresh dialog under its own tag.
     */
    public void OpenUsername(View v) { showDialog(new UsernameDialogFragment(), "DialogUsername"); }

    public void OpenAge(View v) { showDialog(new AgeDialogFragment(), "DialogAge"); }

    public void OpenRelation(View v) { showDialog(new RelationDialogFragment(), "DialogRelation"); }

    public void OpenHeight(View v) { showDialog(new HeightDialogFragment(), "DialogHeight"); }

    public void OpenWeight(View v) { showDialog(new WeightDialogFragment(), "DialogWeight"); }

    public void OpenIncome(View v) { showDialog(new IncomeDialogFragment(), "DialogIncome"); }

    public void OpenInstruction(View v) { showDialog(new InstructionDialogFragment(), "DialogInstruction"); }

    public void OpenChild(View v) { showDialog(new ChildDialogFragment(), "DialogChild"); }

    public void OpenSmoke(View v) { showDialog(new SmokeDialogFragment(), "DialogSmoke"); }

    public void OpenDrink(View v) { showDialog(new DrinkDialogFragment(), "DialogDrink"); }

    /**
     * OpenGPS leads to the device location settings, and OpenLocation to this app's settings page.
     */
    public void OpenGPS(View v) { gpsHelper.openLocationSettings(); }

    public void OpenLocation(View v) { gpsHelper.openAppSettings(); }

    public void OpenPrivatePhotos(View v) {
        Intent intent = new Intent(this, PrivatePhotosActivity.class);
        // Passes the user's own id, so the private-photos screen opens this user's photos.
        intent.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
        startActivity(intent);
    }

    public void OpenSettings(View v) { startActivity(new Intent(this, UserSettingsActivity.class)); }

    @Override
    public void onUsernameSubmitted(String username) {
        // Username and age are not sent through saveField; the whole profile is sent again
        // instead.
        AnalyticsApplication.getInstance().setUsername(username);
        saveProfile();
    }

    @Override
    public void onAgeSelected(int age) {
        AnalyticsApplication.getInstance().setAge(age);
        saveProfile();
    }

    /**
     * As in UserDetailActivity, a result of 0 or less means no choice, so nothing is stored or
     * sent.
     */
    @Override
    public void onRelationChosen(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setRelation(result);
            saveField("relation", result);
        }
    }

    /**
     * Same rule as onRelationChosen: only a positive choice is stored and sent under its field
     * key.
     */
    @Override
    public void onHeightSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setHeight(result);
            saveField("height", result);
        }
    }

    @Override
    public void onWeightSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setWeight(result);
            saveField("weight", result);
        }
    }

    @Override
    public void onIncomeSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setIncome(result);
            saveField("income", result);
        }
    }

    @Override
    public void onInstructionSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setInstruction(result);
            saveField("instruction", result);
        }
    }

    @Override
    public void onChildSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setChild(result);
            saveField("child", result);
        }
    }

    @Override
    public void onSmokeChosen(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setSmoke(result);
            saveField("smoke", result);
        }
    }

    @Override
    public void onDrinkSelected(int result) {
        if (result > 0) {
            AnalyticsApplication.getInstance().setDrink(result);
            saveField("drink", result);
        }
    }

    /**
     * Reply of UpdateInformationTask: "ok", or an error string that is shown.
     */
    public void onProfileSaved(String result) {
        // On "ok" the screen is redrawn from the singleton, which already holds the new value. Any
        // other reply is shown as a toast, but the value stays changed locally.
        if (result.equals("ok")) {
            showProfile();
        } else {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reply of SetNewUserTask, read the same way.
     */
    public void onProfileUpdated(String result) {
        onProfileSaved(result);
    }

    /**
     * Reply of UploadImageTask, read as PhoneSexActivity reads it: "ok" marks the picture valid.
     */
    public void onProfileImageUploaded(String result) {
        // This is a substring test, so any reply containing "ok" counts as valid.
        if (result.contains("ok")) {
            AnalyticsApplication.getInstance().setProfilePictureValid(true);
            analytics.logEvent("update_profile_image", null);
            Toast.makeText(this, "Valid", Toast.LENGTH_SHORT).show();
        } else {
            // A failed upload clears the valid flag, although the picked picture stays on screen.
            AnalyticsApplication.getInstance().setProfilePictureValid(false);
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reply of SetLocationTask: -1 marks a failed position update.
     */
    public void onPositionSet(Integer result) {
        Bundle extras = new Bundle();
        // Only -1 is logged as an error. Any other count or id counts as success.
        extras.putBoolean("error", result == -1);
        analytics.logEvent("set_position", extras);
        // Redraws so the city stored in onLocationReceived shows up, whatever the server replied.
        showProfile();
    }

    @Override
    public void onLocationReceived(Location gpsLocation) {
        try {
            // At most one address is asked for. An empty list makes get(0) throw, which the catch
            // logs as a failed position.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude(), 1);
            String cityName = addresses.get(0).getLocality();
            // Some places have no locality, so the sub-admin area is used instead.
            if (cityName == null || cityName.isEmpty())
                cityName = addresses.get(0).getSubAdminArea();
            // The city is stored before the server call, so it shows even if SetLocationTask
            // fails.
            AnalyticsApplication.getInstance().setCity(cityName);
            // The arguments go in a fixed order: latitude and longitude as strings, then the
            // user's id, then the city.
            new SetLocationTask(this).execute("" + gpsLocation.getLatitude(), "" + gpsLocation.getLongitude(), AnalyticsApplication.getInstance().getImei(), cityName);
        } catch (Exception e) {
            // No task is started on this path, so onPositionSet is never reached and the error is
            // logged here instead.
            Bundle extras = new Bundle();
            extras.putBoolean("error", true);
            analytics.logEvent("set_position", extras);
        }
    }

    @Override
    public void onLocationError(LocationHelper.LocationStatus result) {
        // Each banner is shown only for its own status and hidden for every other status.
        findViewById(IdRes.gps_disabled).setVisibility(result == LocationHelper.LocationStatus.noGPS ? View.VISIBLE : View.GONE);
        findViewById(IdRes.location_denied).setVisibility(result == LocationHelper.LocationStatus.denied ? View.VISIBLE : View.GONE);
        // A missing permission triggers a request. Any status other than noGPS, denied or
        // noPermission is treated as already granted, by passing the helper a single
        // PERMISSION_GRANTED result.
        if (result == LocationHelper.LocationStatus.noPermission)
            gpsHelper.requestLocationPermission();
        else if (result != LocationHelper.LocationStatus.noGPS && result != LocationHelper.LocationStatus.denied)
            gpsHelper.onPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Request 100 is the gallery pick started by PhotoDialogFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            try {
                // The same compressed bytes are shown and uploaded, so the screen matches what the
                // server receives.
                byte[] image = AppUtils.loadCompressedImage(data.getData(), getContentResolver());
                picture = BitmapFactory.decodeByteArray(image, 0, image.length);
                ((ImageView) findViewById(IdRes.user_picture)).setImageBitmap(picture);
                PhotoUpload upload = new PhotoUpload();
                upload.setImageName(AnalyticsApplication.getInstance().getImei());
                upload.setImageData(image);
                new UploadImageTask(this).execute(upload);
            } catch (Exception e) {
                // Any failure in loading or decoding shows a toast, and nothing is uploaded.
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 44 is the request code of the location helper.
        if (requestCode == 44)
            gpsHelper.onPermissionResult(grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.activity_response, null, false);
        // Adds the profile layout at index 0 of the drawer's content frame.
        contentFrame.addView(v, 0);
        // Created after the layout, because its callbacks change views in it.
        gpsHelper = new LocationHelper(this);
    }

    @Override
    protected void onResume() {
        // Marks the profile entry in the drawer each time the screen returns.
        navigationView.setCheckedItem(IdRes.navProfile);
        showProfile();
        // Starts the location check. The outcome arrives in onLocationReceived or onLocationError.
        gpsHelper.checkLocationSetup();
        super.onResume();
    }
}
