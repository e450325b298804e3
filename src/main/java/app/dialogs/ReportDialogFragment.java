/*
 * A dialog for choosing a report reason from radio buttons. Submit maps the checked button to a
 * fixed reason string, passes it to the host activity's ReportListener, then dismisses. Cancel
 * only dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.IdRes;
import app.res.LayoutIds;

public class ReportDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button submitButton, cancelButton;

    public interface ReportListener {
        void onReportSubmitted(String reason);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added, so this runs before
        // inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(LayoutIds.dialogReport, container);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Find the report button in the view and set the click listener
        this.submitButton = (Button) v.findViewById(IdRes.reportSubmit);
        this.submitButton.setOnClickListener(this);
        this.cancelButton = (Button) v.findViewById(IdRes.reportCancel);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // On submit the host activity is cast to ReportListener before any check, so a host
        // without it throws ClassCastException.
        if (v.getId() == IdRes.reportSubmit) {
            // Post an event to the parent activity
            ReportListener reportListener = (ReportListener) getActivity();
            String reportReason = "";
            RadioGroup reportGroup = (RadioGroup) this.getView().findViewById(IdRes.reportReasons);
            int reportId = reportGroup.getCheckedRadioButtonId();
            TextView reportError = (TextView) this.getView().findViewById(IdRes.reportError);
            reportError.setError(null);

            // With no button checked, getCheckedRadioButtonId returns -1, which falls to the else
            // branch and shows the error.
            if (reportId == IdRes.reasonFake) {
                reportReason = "Fake";
            } else if (reportId == IdRes.reasonPorno) {
                reportReason = "Porno";
            } else if (reportId == IdRes.reasonOffensive) {
                reportReason = "Offensive";
            } else if (reportId == IdRes.reasonMolest) {
                reportReason = "Molest";
            } else if (reportId == IdRes.reasonOther) {
                reportReason = "Other";
            } else {
                reportError.setError("Required");
            }

            // reportReason stays empty only in the error branch, so the listener is called and the
            // dialog closed only for a recognised reason.
            if (reportReason != "") {
                reportListener.onReportSubmitted(reportReason);
                dismiss();
            }
        } else {
            // Any other click, here the cancel button, closes without reporting.
            dismiss();
        }
    }

}
