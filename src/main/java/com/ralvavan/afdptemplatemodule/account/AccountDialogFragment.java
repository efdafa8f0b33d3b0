/*
 * Lets the user log in, create an account or log out through the KioskKitController, showing
 * either a login layout or a logout layout depending on the controller's linked state. A click
 * starts a request and shows the progress bar. The controller's connection callbacks go through
 * onRequestFinished, which refreshes the view and shows any error in a toast. A successful
 * creation starts a login with the same fields, and a successful login dismisses the fragment
 * unless it was built as embedded. The host activity hears of each success only when it implements
 * OnAccountDialogListener.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;

import java.util.Map;

/**
 * Log in, create an account (then log in with it) or log out. Shown as a dialog, or embedded in a
 * screen (the forced login of the splash screen), whose activity may listen to the results.
 */
public class AccountDialogFragment extends DialogFragment implements KioskKitConnectionListener, View.OnClickListener {

    /**
     * Called on the host activity only after a request ends without error; getListener returns
     * null, and nothing is called, when the activity does not implement it.
     */
    public interface OnAccountDialogListener {
        void onAccountLinked();

        void onAccountUnlinked();

        void onAccountCreated();
    }

    /**
     * Argument key read by isEmbedded; newInstance is the only place that sets it.
     */
    protected static final String ARG_EMBEDDED = "embedded";

    protected KioskKitController _kioskKitController;
    protected View _loginLayout;
    protected View _logoutLayout;
    protected View _progressBar;
    protected EditText _emailText;
    protected EditText _passwordText;
    protected TextView _connectedText;

    public static AccountDialogFragment newInstance(boolean embedded) {
        AccountDialogFragment fragment = new AccountDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EMBEDDED, embedded);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept empty and public so the framework can re-create the fragment; the embedded flag comes
     * back through the arguments bundle.
     */
    public AccountDialogFragment() {
    }

    /**
     * False when the fragment was built without arguments, so a plain constructor gives the dialog
     * behaviour.
     */
    protected boolean isEmbedded() {
        return getArguments() != null && getArguments().getBoolean(ARG_EMBEDDED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_dialog_fragment, container, false);
        // Fetched from the application context so the controller is never handed this activity.
        _kioskKitController = KioskKitController.getInstance(getActivity().getApplicationContext());
        _loginLayout = view.findViewById(R.id.account_login_layout);
        _logoutLayout = view.findViewById(R.id.account_logout_layout);
        _progressBar = view.findViewById(R.id.account_progress);
        _emailText = (EditText) view.findViewById(R.id.account_email);
        _passwordText = (EditText) view.findViewById(R.id.account_password);
        _connectedText = (TextView) view.findViewById(R.id.account_connected_text);
        view.findViewById(R.id.account_login_control).setOnClickListener(this);
        view.findViewById(R.id.account_create_control).setOnClickListener(this);
        view.findViewById(R.id.account_logout_control).setOnClickListener(this);
        // Sets the initial layouts before any request; the same call after each callback also
        // hides the progress bar.
        refreshView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause, so results that arrive while the fragment
        // is paused never reach it.
        _kioskKitController.addKioskKitConnectionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _kioskKitController.removeKioskKitConnectionListener(this);
    }

    protected void refreshView() {
        boolean linked = _kioskKitController.isLinked();
        _loginLayout.setVisibility(linked ? View.GONE : View.VISIBLE);
        _logoutLayout.setVisibility(linked ? View.VISIBLE : View.GONE);
        // Filled even when no user is linked, because the text sits in the logout layout, which is
        // then hidden.
        _connectedText.setText(getString(R.string.account_connected_as, _kioskKitController.getLinkedLogin()));
        _progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is not, so spaces in a password are kept;
        // onAccountCreated reads both fields the same way.
        String email = _emailText.getText().toString().trim();
        String password = _passwordText.getText().toString();
        int id = v.getId();
        // Logout needs no fields. Login and creation with an empty field only show a toast and
        // return before the progress bar appears.
        if (id == R.id.account_logout_control) {
            _kioskKitController.unlinkDeviceWithUser();
        } else if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.account_missing_fields, Toast.LENGTH_LONG).show();
            return;
        } else if (id == R.id.account_login_control) {
            _kioskKitController.linkDeviceWithUser(email, password);
        } else {
            _kioskKitController.createUserAccount(email, password, true);
        }
        // Stays visible until a callback reaches refreshView.
        _progressBar.setVisibility(View.VISIBLE);
    }

    protected OnAccountDialogListener getListener() {
        // Also null once the fragment is detached, since getActivity is then null.
        return getActivity() instanceof OnAccountDialogListener ? (OnAccountDialogListener) getActivity() : null;
    }

    /**
     * @return true when the request succeeded; otherwise the user is shown the error
     */
    protected boolean onRequestFinished(ConnectionError error) {
        // A callback may arrive after the fragment has lost its activity; it is then ignored and
        // counts as not succeeded.
        if (getActivity() == null) {
            return false;
        }
        refreshView();
        // A failed request keeps the dialog open. Its message is shown, or a generic text when the
        // message is empty.
        if (error.getType() != ConnectionError.ConnectionErrorType.NoError) {
            String message = error.getMessage();
            Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.account_error) : message, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onAccountLinked(KioskKitController controller, String token, ConnectionError error) {
        if (onRequestFinished(error)) {
            if (getListener() != null) {
                getListener().onAccountLinked();
            }
            // An embedded fragment is part of its screen, so only the dialog form closes itself
            // after login.
            if (!isEmbedded()) {
                dismiss();
            }
        }
    }

    @Override
    public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
        // The fragment stays open; refreshView has already swapped back to the login layout.
        if (onRequestFinished(error)) {
            if (getListener() != null) {
                getListener().onAccountUnlinked();
            }
        }
    }

    @Override
    public void onAccountCreated(KioskKitController controller, ConnectionError error) {
        if (onRequestFinished(error)) {
            if (getListener() != null) {
                getListener().onAccountCreated();
            }
            // Logs in with the same fields just used for creation. The progress bar is shown again
            // because onRequestFinished hid it, and this login's result arrives through
            // onAccountLinked.
            _kioskKitController.linkDeviceWithUser(_emailText.getText().toString().trim(), _passwordText.getText().toString());
            _progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The connection callbacks from here to the end are not used by this screen and are left
     * empty.
     */
    @Override
    public void onAccountFounded(KioskKitController controller, boolean logged) {
    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean logged, ConnectionError error) {
    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error) {
    }

    @Override
    public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {
    }

    @Override
    public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> informations) {
    }
}
