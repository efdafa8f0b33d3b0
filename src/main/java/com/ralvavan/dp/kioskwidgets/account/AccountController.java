/*
 * Wraps the shared KioskKitController to expose account state, and forwards its link and unlink
 * events to the listeners registered here. The constructor registers this object as a connection
 * listener on the application-wide controller, so events arrive as soon as it is built. The
 * getters ask the controller on every call and nothing is cached here. The other connection events
 * are ignored.
 */
package com.ralvavan.dp.kioskwidgets.account;

import android.content.Context;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account state read from the KioskKitController, whose link and unlink results are passed on to
 * the listeners added here.
 */
public class AccountController implements AccountControllerInterface, KioskKitConnectionListener {

    private KioskKitController _kkController;
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while the event loops iterate,
     * without ConcurrentModificationException; each loop sees the list as it was when the loop
     * began.
     */
    private List<AccountControllerListener> _listeners = new CopyOnWriteArrayList<>();

    public AccountController(Context context) {
        _kkController = KioskKitController.getInstance(context.getApplicationContext());
        _kkController.addKioskKitConnectionListener(this);
    }

    @Override
    public void addAccountControllerListener(AccountControllerListener listener) {
        // Null and an already added listener are ignored, so each listener is told once per event.
        if (listener != null && !_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    @Override
    public void removeAccountControllerListener(AccountControllerListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public boolean isUserConnected() {
        return _kkController.isLinked();
    }

    @Override
    public String getUsername() {
        // Returns "" when no account is linked, without asking for the login.
        return _kkController.isLinked() ? _kkController.getLinkedLogin() : "";
    }

    @Override
    public String getUserEmail() {
        // Two guards: an unlinked account gives "", and a linked account with no mail also gives
        // "".
        String mail = _kkController.isLinked() ? getUserData().getUserMail() : null;
        return mail != null ? mail : "";
    }

    @Override
    public String getCryptedUserId() {
        // Unlike the username and email, it is not guarded by isLinked and reads the user data
        // whatever the link state.
        return getUserData().getCryptedMail();
    }

    @Override
    public UserData getUserData() {
        return _kkController.getUserData();
    }

    @Override
    public void requestUpdateUserRights(KioskKitUpdateUserRightsListener listener) {
        _kkController.requestUpdateUserRights(listener);
    }

    @Override
    public void onAccountLinked(KioskKitController controller, String login, ConnectionError error) {
        // Passes the login and error on unchanged; listeners are not given the controller that
        // sent the event.
        for (AccountControllerListener listener : _listeners) {
            listener.onAccountLinked(login, error);
        }
    }

    @Override
    public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
        for (AccountControllerListener listener : _listeners) {
            listener.onAccountUnlinked(error);
        }
    }

    /**
     * The remaining connection callbacks are empty, so account creation, lookup, password and
     * information events reach no listener.
     */
    @Override
    public void onAccountCreated(KioskKitController controller, ConnectionError error) {
    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean founded, ConnectionError error) {
    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean founded) {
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
