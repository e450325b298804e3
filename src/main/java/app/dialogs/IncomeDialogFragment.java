/*
 * Offers a three-level single-choice dialog (low, medium, high) and reports the choice to the host
 * activity as 1, 2 or 3. onAttach binds the host as IncomeDialogListener. onCreateDialog
 * preselects the level stored in the application singleton, records taps in a one-element array
 * shared with the OK listener, and reports on OK. Cancel closes the dialog without reporting.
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

public class IncomeDialogFragment extends DialogFragment {

    IncomeDialogListener listener;

    public interface IncomeDialogListener {
        public void onIncomeSelected(int choice);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a ClassCastException naming the context when the host does not
            // implement the listener.
            listener = (IncomeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context
                    + " must implement IncomeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] choices = {getResources().getString(StringIds.level_low), getResources().getString(StringIds.level_medium), getResources().getString(StringIds.level_high)};

        // A one-element array lets the anonymous listeners update it. -1 leaves no level checked.
        final int[] selected = {-1};

        // Stored levels are 1-based and list indices 0-based: a stored 3 checks index 2, "high".
        if (AnalyticsApplication.getInstance().getIncome() > 0) {
            selected[0] = AnalyticsApplication.getInstance().getIncome() - 1;
        }

        builder.setSingleChoiceItems(choices, selected[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected[0] = which;
            }
        })

                .setTitle(StringIds.income_title)
                // Add action buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    // Converts back to 1-based, so checking "medium" sends 2. Pressing OK with
                    // nothing checked sends 0.
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        listener.onIncomeSelected(selected[0] + 1);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        IncomeDialogFragment.this.getDialog().cancel();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
