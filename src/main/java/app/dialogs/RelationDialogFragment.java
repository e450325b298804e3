package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.StringIds;

public class RelationDialogFragment extends DialogFragment {

    RelationListener listener;

    // The activity that creates an instance of this dialog
    // fragment must implement this interface in order to receive
    // event callbacks.
    public interface RelationListener {
        void onRelationChosen(int selectedItem);
    }

    // Override the Fragment.onAttach() method to ensure that the host
    // has implemented this callback interface.
    // If it does not, a ClassCastException is thrown.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast once here and kept, so a host without RelationListener fails at
        // attach rather than on OK.
        try {
            listener = (RelationListener) context;
        } catch (ClassCastException e) {
            // The host does not implement the interface RelationListener exception is thrown.
            throw new ClassCastException(context + " must implement RelationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] items = {getResources().getString(StringIds.relationOption1),
                getResources().getString(StringIds.relationOption2),
                getResources().getString(StringIds.relationOption3),
                getResources().getString(StringIds.relationOption4)};

        // Stored value is 1-based, list position is 0-based
        final int[] selectedItem = {-1};

        if (AnalyticsApplication.getInstance().getRelation().intValue() > 0) {
            selectedItem[0] = AnalyticsApplication.getInstance().getRelation()-1;
        }

        // The listener only records the tapped row; nothing is reported until OK is pressed.
        builder.setSingleChoiceItems(items, selectedItem[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedItem[0] = which;
            }
        });

        builder.setTitle(StringIds.relationTitle)
                // Set up the buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Converts back to the 1-based stored form, so row 0 reports 1; with
                        // nothing chosen this reports 0.
                        listener.onRelationChosen(selectedItem[0]+1);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RelationDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create(); // Create the AlertDialog object and return it.
    }

}
