package com.ralvavan.afdptemplatenextgen.controller.interfaces;

/**
 * A buy deep link pending on the issue detail screen.
 */
public interface NextGenDeeplinkControllerInterface {

    /**
     * @return true while a buy deep link waits to be carried out
     */
    boolean onBuyReceived();

    /**
     * Ends the pending buy deep link.
     */
    void onBuyCanceled();
}
