package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

public class UsernameDialogFragment extends DialogFragment {

    private EditText usernameInput;
    UsernameListener listener;
    // The activity that creates an instance of this dialog
    // fragment must implement this interface in order to receive
    // event callbacks.
    public interface UsernameListener {
        void onUsernameSubmitted(String usernameInput);
    }

    // Override the Fragment.onAttach() method to ensure that the host
    // has implemented this callback interface.
    // If it does not, a ClassCastException is thrown.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (UsernameListener) context;
        } catch (ClassCastException e) {
            // The host does not implement the interface UsernameListener exception is thrown.
            throw new ClassCastException(context + " must implement UsernameDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog.
        // Pass null as the parent view because it's going in the dialog layout.
        final View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialogUsername, null);
        builder.setView(v);

        // Add action buttons
        builder.setTitle(StringIds.usernameTitle)
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Trimming comes first, so "  ab  " counts as 2 characters and is refused.
                        String usernameText = usernameInput.getText().toString().trim();
                        // Names shorter than 3 characters after trimming are dropped without a
                        // callback, yet the dialog still closes on OK.
                        if (usernameText.length() >= 3) {
                            listener.onUsernameSubmitted(usernameText);
                        }
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UsernameDialogFragment.this.getDialog().cancel();
                    }
                });

        // The field is looked up after the OK handler is built but before the dialog is shown, so
        // the handler sees it set by the time it can run.
        usernameInput = (EditText) v.findViewById(IdRes.usernameInput);
        // Prefills the stored name; this fires no TextWatcher because the watcher is added
        // afterwards.
        usernameInput.setText(AnalyticsApplication.getInstance().getUsername());
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error hint counts untrimmed text, so it can disagree with the trimmed check
                // used on OK.
                if (s.length() < 3) {
                    usernameInput.setError( "required min 3 char!" );
                } else {
                    usernameInput.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        return builder.create(); // Create the AlertDialog object and return it.
    }
}
