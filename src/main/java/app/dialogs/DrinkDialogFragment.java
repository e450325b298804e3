/*
 * Offers a yes/no single-choice dialog and reports the answer to the host activity as 1 for yes or
 * 2 for no. onAttach binds the host as DrinkDialogListener. onCreateDialog preselects the answer
 * stored in the application singleton, records taps in a one-element array read by the OK
 * listener, and passes the result on OK. Cancel closes the dialog without reporting.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.gay.AnalyticsApplication;

import app.res.StringIds;

public class DrinkDialogFragment extends DialogFragment {

    DrinkDialogListener listener;

    public interface DrinkDialogListener {
        public void onDrinkSelected(int choice);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a ClassCastException naming the context when the host does not
            // implement the listener.
            listener = (DrinkDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context
                    + " must implement DrinkDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] choices = {getResources().getString(StringIds.yes), getResources().getString(StringIds.no)};

        // A one-element array lets the anonymous listeners update it. -1 leaves no list item
        // checked.
        final int[] selected = {-1};

        // Stored values are 1-based while list indices are 0-based, so a stored 1 checks index 0,
        // the "yes" entry.
        if (AnalyticsApplication.getInstance().getDrink() > 0) {
            selected[0] = AnalyticsApplication.getInstance().getDrink() - 1;
        }

        builder.setSingleChoiceItems(choices, selected[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = which;
            }
        })

                .setTitle(StringIds.drink_title)
                // Add action buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    // Converts back to 1-based before reporting. If OK is pressed with nothing
                    // checked, -1 + 1 sends 0.
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        listener.onDrinkSelected(selected[0] + 1);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DrinkDialogFragment.this.getDialog().cancel();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
