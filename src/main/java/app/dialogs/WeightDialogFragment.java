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

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

public class WeightDialogFragment extends DialogFragment {

    WeightListener listener;
    private NumberPicker weightPicker;

    // The activity that creates an instance of this dialog
    // fragment must implement this interface in order to receive
    // event callbacks.
    public interface WeightListener {
        void onWeightSelected(int weightInput);
    }

    // Override the Fragment.onAttach() method to ensure that the host
    // has implemented this callback interface.
    // If it does not, a ClassCastException is thrown.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (WeightListener) context;
        } catch (ClassCastException e) {
            // The host does not implement the interface WeightListener exception is thrown.
            throw new ClassCastException(context + " must implement WeightDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog.
        final View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialogWeight, null);
        builder.setView(v);

        // Add action buttons
        builder.setTitle(StringIds.weightTitle)
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the picker only when OK is pressed, so scrolling without
                        // confirming reports nothing.
                        int weightInput = weightPicker.getValue();
                        listener.onWeightSelected(weightInput);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        WeightDialogFragment.this.getDialog().cancel();
                    }
                });

        weightPicker = (NumberPicker) v.findViewById(IdRes.weightPicker);
        // The picker range is 35 to 280; a stored weight outside it is left to the picker's own
        // handling.
        weightPicker.setMinValue(35);
        weightPicker.setMaxValue(280);

        // Only a positive stored weight is applied; otherwise the picker keeps its initial value
        // within the range.
        if (AnalyticsApplication.getInstance().getWeight().intValue() > 0) {
            weightPicker.setValue(AnalyticsApplication.getInstance().getWeight());
        }

        return builder.create(); // Create the AlertDialog object and return it.
    }
}
