/*
 * Signs a user in, or requests a password reset by email, after validating the fields. Both
 * actions hide the buttons and start a network task, and onLoginResult or onForgotResult shows
 * them again. A successful login stores the returned string as the user's id in shared preferences
 * and opens BootstrapActivity with CLEAR_TOP.
 */
package com.jaltelin.gay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.net.ForgotPasswordTask;
import app.net.LoginTask;

import app.integrity.AppUtils;

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity {
    private EditText emailField, passwordField;
    /**
     * The standard Android email regex, held as a string; matches() requires the whole trimmed
     * text to fit it.
     */
    String EMAIL_PATTERN = android.util.Patterns.EMAIL_ADDRESS.pattern();
    private FirebaseAnalytics analytics;

    private void hideLoginButtons() {
        findViewById(R.id.signin_button).setVisibility(android.view.View.INVISIBLE);
        findViewById(R.id.forgot_button).setVisibility(android.view.View.INVISIBLE);
    }

    private void showLoginButtons() {
        findViewById(R.id.signin_button).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.forgot_button).setVisibility(android.view.View.VISIBLE);
    }

    private void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Clears any password error first, so Forgot, which checks only the email, leaves no stale
     * password message. An empty trimmed field gets "required" and a non-matching one gets
     * "Invalid email address".
     */
    private boolean validateEmail() {
        EditText passwordText = findViewById(R.id.passwordLogin);
        passwordText.setError(null);
        EditText loginText = findViewById(R.id.loginLogin);
        boolean valid = false;
        if (loginText.getText().toString().trim().isEmpty()) {
            loginText.setError("required");
        } else {
            if (loginText.getText().toString().trim().matches(EMAIL_PATTERN)) {
                loginText.setError(null);
                valid = true;
            } else {
                loginText.setError("Invalid email address");
            }
        }
        return valid;
    }

    /**
     * validateEmail always runs first, so both fields show their errors at once instead of
     * stopping at the first invalid one.
     */
    private boolean validateInputs() {
        boolean valid = validateEmail();
        EditText passwordText = findViewById(R.id.passwordLogin);
        if (passwordText.getText().toString().trim().isEmpty()) {
            passwordText.setError("required");
            valid = false;
        } else {
            passwordText.setError(null);
        }
        return valid;
    }

    private void closeScreen(View view) {
        finish();
    }

    /**
     * Hides the soft keyboard when either field loses focus.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if(!hasFocus) {
                AnalyticsApplication.getInstance().hideKeyboardFromView(view);
            }
        }
    };

    /**
     * The theme is set before super.onCreate so that it applies to this screen. The logo is
     * removed on screens under 1300 pixels high.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.loginLogin);
        passwordField = findViewById(R.id.passwordLogin);
        emailField.setOnFocusChangeListener(focusListener);
        passwordField.setOnFocusChangeListener(focusListener);

        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics.heightPixels < 1300){
            findViewById(R.id.logo_login).setVisibility(android.view.View.GONE);
        }
        analytics = FirebaseAnalytics.getInstance(LoginActivity.this);
        analytics.logEvent("login_show", null);

        findViewById(R.id.close_icon).setOnClickListener(view -> closeScreen(view));
    }

    /**
     * Both fields are sent trimmed, and the buttons stay hidden until onLoginResult runs.
     */
    public void Signin(View view) {
        if(!validateInputs())
            return;
        hideLoginButtons();
        String[] params = {((EditText)findViewById(R.id.loginLogin)).getText().toString().trim(),
                ((EditText)findViewById(R.id.passwordLogin)).getText().toString().trim()};
        new LoginTask(this).execute(params);
    }

    public void Forgot(View view) {
        if(!validateEmail())
            return;
        hideLoginButtons();
        String[] params = {((EditText)findViewById(R.id.loginLogin)).getText().toString().trim()};
        new ForgotPasswordTask(this).execute(params);
    }

    public void onForgotResult(String result){
        showLoginButtons();
        showToast(result, Toast.LENGTH_SHORT);
        analytics.logEvent("forgot", null);
    }

    /**
     * "ko" is the failure reply; any other string is taken as the user id. CLEAR_TOP removes
     * activities above an existing BootstrapActivity in the task.
     */
    public void onLoginResult(String result){
        showLoginButtons();
        if (result.equals("ko")) {
            showToast("User not found, try again or register", Toast.LENGTH_LONG);
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            analytics.logEvent("login", params);
        }
        else{
            android.content.SharedPreferences sharedPref = getSharedPreferences("Phonesex", MODE_PRIVATE);
            sharedPref.edit().putString("IMEI", result).apply();
            Intent intent = new Intent(this, BootstrapActivity.class);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            analytics.logEvent("login", null);
        }
    }
}
