package com.ralvavan.framework.utils.square;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the application. Posts and registrations happen on the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
