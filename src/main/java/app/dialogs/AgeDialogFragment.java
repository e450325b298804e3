/*
 * Shows a number-picker dialog for choosing an age from 18 to 80 and hands the chosen value to the
 * hosting activity. onAttach binds the host as AgeDialogListener before any button can be pressed.
 * onCreateDialog inflates the picker layout, wires the OK and Cancel buttons, then sets the picker
 * range and preselects the age stored in the application singleton when one exists. Cancel closes
 * the dialog without reporting anything.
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

public class AgeDialogFragment extends DialogFragment {

    /**
     * Assigned near the end of onCreateDialog, after the buttons are wired. The OK listener reads
     * it only when clicked, and by then it is set.
     */
    private NumberPicker picker;

    AgeDialogListener listener;

    public interface AgeDialogListener {
        public void onAgeSelected(int age);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context, rather than later on the first OK click.
            listener = (AgeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context
                    + " must implement AgeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(app.res.LayoutIds.dialog_number_picker, null);
        builder.setView(view)


                .setTitle(StringIds.age_title)
                // Add action buttons
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity

                        int age = picker.getValue();
                        listener.onAgeSelected(age);
                    }
                })
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AgeDialogFragment.this.getDialog().cancel();
                    }
                });


        picker = (NumberPicker) view.findViewById(app.res.IdRes.number_picker);

        picker.setMinValue(18);
        picker.setMaxValue(80);

        // Zero or less means no age is stored, so the picker keeps its default. A stored 30
        // becomes the initial value.
        if (AnalyticsApplication.getInstance().getAge() > 0) {
            picker.setValue(AnalyticsApplication.getInstance().getAge());
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
