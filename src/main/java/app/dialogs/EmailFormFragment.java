/*
 * Collects an email and password, checks them locally, then starts CheckEmailTask for the email.
 * On an "ok" result it puts both values into the activity-scoped ProfileViewModel. validateForm
 * runs when submit is clicked. onEmailChecked works on the emailInput and passwordInput fields, so
 * onViewCreated must have set them first. Cancel writes null for both values into the same
 * ViewModel, and leaving either field hides the keyboard.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltelin.gay.AnalyticsApplication;

import app.model.ProfileViewModel;
import app.net.CheckEmailTask;
import app.res.IdRes;
import app.res.LayoutIds;

public class EmailFormFragment extends Fragment {

    private EditText emailInput, passwordInput;
    private ProfileViewModel viewModel;
    /**
     * This is the regex source of the platform email matcher; String.matches needs the whole
     * trimmed text to match it, not only part of it.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                AnalyticsApplication.getInstance().hideKeyboardFromView(v);
            }
        }
    };

    /**
     * The checks stop at the first failure: empty email, then malformed email, then empty
     * password. The email error is never cleared here; it is only replaced by a new message or
     * cleared in onEmailChecked.
     */
    private void validateForm(View v) {

        EditText passwordInput = (EditText) v.findViewById(IdRes.passwordInput);
        EditText emailInput = (EditText) v.findViewById(IdRes.emailInput);

        // Cleared up front so an old password error does not linger while the email check fails.
        passwordInput.setError(null);

        if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError("required");
        } else if (!emailInput.getText().toString().trim().matches(emailPattern)) {
            emailInput.setError("Invalid email address");
        } else {
            try {
                if (passwordInput.getText().toString().trim().isEmpty()) {
                    passwordInput.setError("required");
                } else {
                    passwordInput.setError(null);

                    // The task gets the trimmed email plus the fixed arguments "-1" and "ignore";
                    // an exception while starting it is shown on the email field.
                    CheckEmailTask task = new CheckEmailTask(this);
                    task.execute(emailInput.getText().toString().trim(),
                            "-1",
                            "ignore");
                }
            } catch (Exception ignored) {
                emailInput.setError("No connection, retry!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentEmailForm, container, false);
    }

    /**
     * Only the exact string "ok" counts as success; any other text becomes the email error.
     */
    public void onEmailChecked(String res) {
        if (res.equals("ok")) {
            emailInput.setError(null);

            AnalyticsApplication.getInstance().hideKeyboard(getActivity());

            viewModel.setEmail(emailInput.getText().toString().trim());
            viewModel.setPassword(passwordInput.getText().toString().trim());
        } else {
            emailInput.setError(res);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        emailInput = (EditText) v.findViewById(IdRes.emailInput);
        passwordInput = (EditText) v.findViewById(IdRes.passwordInput);
        emailInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);

        // Setup of viewmodel to pass data to activity
        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        // Send and Cancel
        Button submit = (Button) v.findViewById(IdRes.submitButton);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm(v);
            }
        });

        Button cancel = (Button) v.findViewById(IdRes.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsApplication.getInstance().hideKeyboard(getActivity());

                // Null for both values marks a cancel, as opposed to the non-null values stored by
                // onEmailChecked.
                viewModel.setEmail(null);
                viewModel.setPassword(null);
            }
        });
    }

}
