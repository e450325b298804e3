package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.StringIds;

public class SmokeDialogFragment extends DialogFragment {

    SmokeListener listener;

    // The activity that creates an instance of this dialog
    // fragment must implement this interface in order to receive
    // event callbacks.
    public interface SmokeListener {
        void onSmokeChosen(int selectedItem);
    }

    // Override the Fragment.onAttach() method to ensure that the host
    // has implemented this callback interface.
    // If it does not, a ClassCastException is thrown.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens at attach, so a host lacking SmokeListener fails early instead of when
        // OK is pressed.
        try {
            listener = (SmokeListener) context;
        } catch (ClassCastException e) {
            // The host does not implement the interface SmokeListener exception is thrown.
            throw new ClassCastException(context + " must implement SmokeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(StringIds.smokeOption1),
                getResources().getString(StringIds.smokeOption2)};

        // Stored value is 1-based, list position is 0-based
        final int[] selectedItem = {-1};

        if (AnalyticsApplication.getInstance().getSmoke().intValue() > 0) {
            selectedItem[0] = AnalyticsApplication.getInstance().getSmoke()-1;
        }

        // Taps only update the pending choice; the listener hears of it only on OK.
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedItem[0] = which;
            }
        });

        builder.setTitle(StringIds.smokeTitle)
                // Set up the buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Adds 1 to return to the stored 1-based form; OK with no choice reports
                        // 0.
                        listener.onSmokeChosen(selectedItem[0]+1);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SmokeDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create(); // Create the AlertDialog object and return it.
    }

}
