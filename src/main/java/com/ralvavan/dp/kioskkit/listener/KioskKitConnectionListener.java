/*
 * Callbacks for account operations, each receiving the KioskKitController involved and, except the
 * deprecated overload, a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.Map;

public interface KioskKitConnectionListener {

    void onAccountCreated(KioskKitController controller, ConnectionError error);

    void onAccountFounded(KioskKitController controller, boolean founded, ConnectionError error);

    /**
     * Implementers still have to provide this deprecated two-argument overload beside the one with
     * an error.
     */
    @Deprecated
    void onAccountFounded(KioskKitController controller, boolean founded);

    void onAccountLinked(KioskKitController controller, String login, ConnectionError error);

    void onAccountUnlinked(KioskKitController controller, ConnectionError error);

    void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error);

    void onAdvantageNumberTested(KioskKitController controller, ConnectionError error);

    /**
     * Unlike its siblings, the error comes before the result here, which is a map of strings.
     */
    void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> informations);
}
