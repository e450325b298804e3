package com.jaltelin.gay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

import app.integrity.AppUtils;
import app.model.IpLocation;
import app.model.ProfileViewModel;
import app.net.SetNewUserTask;
import app.res.IdRes;
import app.res.LayoutIds;

/**
 * Registration: username, age, own and desired sex, and the email and password that
 * EmailFormFragment checks and hands over through ProfileViewModel. The new user is sent with
 * SetNewUserTask; on "ok" the app starts again from BootstrapActivity, as after a login.
 */
public class SignupActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;
    private ProfileViewModel viewModel;

    /**
     * Returns the checked button's position among the group's children, so the values sent depend
     * on button order in the layout. With nothing checked the id is -1, the view is null, and the
     * index is -1.
     */
    private int checkedIndex(int groupId) {
        RadioGroup group = findViewById(groupId);
        return group.indexOfChild(findViewById(group.getCheckedRadioButtonId()));
    }

    /**
     * EmailFormFragment sets the password last, so this runs once both values are in; null means
     * the form was cancelled.
     */
    private void onPasswordSet(String password) {
        if (password == null) {
            finish();
            return;
        }
        EditText usernameInput = findViewById(IdRes.signup_username);
        String username = usernameInput.getText().toString().trim();
        // The length is taken after trimming, so "  ab " is refused. Nothing is sent until the
        // password is set again.
        if (username.length() < 3) {
            usernameInput.setError("required min 3 char!");
            return;
        }
        IpLocation profile = new IpLocation();
        profile.setImei(AnalyticsApplication.getInstance().getImei());
        profile.setUsername(username);
        // This is always within the 18..80 range set in onCreate.
        profile.setAge(((NumberPicker) findViewById(IdRes.signup_age)).getValue());
        profile.setMySex(checkedIndex(IdRes.signup_my_sex));
        profile.setDesiredSex(checkedIndex(IdRes.signup_desired_sex));
        profile.setLang(Locale.getDefault().getLanguage());
        profile.setEmail(viewModel.getEmail().getValue());
        profile.setPassword(password);
        new SetNewUserTask(this).execute(profile);
    }

    /**
     * "ok" registers the device's id; any other reply is shown.
     */
    public void onSignupResult(String result) {
        if (result.equals("ok")) {
            Intent intent = new Intent(this, BootstrapActivity.class);
            // If BootstrapActivity is already in the task, everything above it, this activity
            // included, is finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            analytics.logEvent("signup", null);
        } else {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is inflated, or setContentView would use the
        // manifest theme.
        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_signup);
        analytics = FirebaseAnalytics.getInstance(this);

        NumberPicker agePicker = findViewById(IdRes.signup_age);
        // These bounds are the only ages a user can submit.
        agePicker.setMinValue(18);
        agePicker.setMaxValue(80);

        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        // LiveData hands an already set value to a new observer, so after the activity is
        // recreated a stored password triggers onPasswordSet again.
        viewModel.getPassword().observe(this, password -> onPasswordSet(password));
    }
}
