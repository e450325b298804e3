/*
 * Shows a number-picker dialog for choosing a height from 80 to 220 and hands the chosen value to
 * the hosting activity. onAttach binds the host as HeightDialogListener. onCreateDialog inflates
 * the shared number-picker layout, wires the OK and Cancel buttons, then sets the range and
 * preselects the height stored in the application singleton when one exists. Cancel closes the
 * dialog without reporting.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jaltelin.gay.AnalyticsApplication;
import com.shawnlin.numberpicker.NumberPicker;

import app.res.StringIds;

public class HeightDialogFragment extends DialogFragment {

    /**
     * Assigned after the buttons are wired. The OK listener reads it only on click, when it is
     * already set.
     */
    private NumberPicker picker;

    HeightDialogListener listener;

    public interface HeightDialogListener {
        public void onHeightSelected(int height);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context.
            listener = (HeightDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context
                    + " must implement HeightDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(app.res.LayoutIds.dialog_number_picker, null);
        builder.setView(view)


                .setTitle(StringIds.height_title)
                // Add action buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity

                        int height = picker.getValue();
                        listener.onHeightSelected(height);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HeightDialogFragment.this.getDialog().cancel();
                    }
                });

        picker = (NumberPicker) view.findViewById(app.res.IdRes.number_picker);

        // The same layout as the age dialog, but with a wider range: 141 values from 80 to 220
        // inclusive.
        picker.setMinValue(80);
        picker.setMaxValue(220);

        // Zero or less means nothing is stored yet. A stored 175 becomes the initial value.
        if (AnalyticsApplication.getInstance().getHeight() > 0) {
            picker.setValue(AnalyticsApplication.getInstance().getHeight());
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
