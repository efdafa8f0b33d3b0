/*
 * Shows the issue zoom layout, either as a dialog or embedded as a plain fragment view.
 * newInstance stores the issue id in the arguments, and onCreate reads it back, using saved state
 * only when there are no arguments. The id is written back to saved state, so it survives
 * recreation.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.view.R;

public class IssueZoomDialog extends DialogFragment {

    private static final String ARGS_ISSUE_ID = "argsIssueId";

    private String _issueId;
    private View _inflatedView;

    public IssueZoomDialog() {
    }

    /**
     * The id goes through the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static IssueZoomDialog newInstance(String issueId) {
        IssueZoomDialog issueZoomDialog = new IssueZoomDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_ISSUE_ID, issueId);
        issueZoomDialog.setArguments(args);

        return issueZoomDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflating from the builder's context makes the layout use the theme wrapped around the
        // activity.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));

        _inflatedView = LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_issue_zoom, null, false);
        dialogBuilder.setView(_inflatedView);

        Dialog dialog = dialogBuilder.create();
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments, so the saved-state branch runs only for instances
        // built without them.
        if (getArguments() != null) {
            _issueId = getArguments().getString(ARGS_ISSUE_ID);
        } else if (savedInstanceState != null) {
            _issueId = savedInstanceState.getString(ARGS_ISSUE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getShowsDialog()) {
            // The dialog already holds the view inflated in onCreateDialog.
            return null;
        }
        // No parent and no attach here, because the fragment container adds the returned view
        // itself.
        _inflatedView = inflater.inflate(R.layout.dialog_issue_zoom, null, false);
        return _inflatedView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key as the argument, so onCreate reads it back the same way.
        outState.putString(ARGS_ISSUE_ID, _issueId);
    }
}
