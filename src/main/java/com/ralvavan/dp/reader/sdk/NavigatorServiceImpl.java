/*
 * Converts between the SDK Location model and the reader engine's own locations. goTo and
 * getCurrentLocation convert through LocationUtils, one in each direction, and drive the
 * ReaderView taken from the activity. Page-visible events arrive through the shared dispatch
 * manager that the constructor registers with. They are converted and passed to every registered
 * NavigationListener. That registration is undone only in onReaderContextFinish, which
 * ReaderContext.servicesNotifyFinish calls on each cached service.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.glue.LocationUtils;
import com.ralvavan.dp.reader.sdk.glue.ReaderUtils;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The object used to drive location
 */
public final class NavigatorServiceImpl implements NavigatorService, OnPageVisibleListener {

    protected ReaderActivity _container;

    protected ReaderView _engine;

    protected List<NavigationListener> _listeners = new ArrayList<>();

    /**
     * Package-private: instances come from ReaderContext.getService, which creates one per context
     * and caches it.
     */
    NavigatorServiceImpl(ReaderActivity container) {
        _container = container;
        // The view is read once here, so later calls keep using the view present at construction.
        _engine = container.getReaderView();
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);
    }

    @Override
    public void goTo(@NonNull Location loc, boolean withAnimation) {
        // can only goto local stuff for now ...
        if (loc.getReaderID() != null && !ReaderUtils.getCurrentReaderID(_container).equals(loc.getReaderID())) {
            // Thrown whenever the location names a reader ID other than the current one; a null
            // reader ID means the current reader.
            throw new UnsupportedOperationException("Sorry, can't switch readers with the goTo, yet.");
        }
        _engine.goToLocation(LocationUtils.toReaderLocation(_container, loc), withAnimation);
    }

    @NonNull
    @Override
    public Location getCurrentLocation() {
        // can't really get the location for some modes ...
        if (_container.isInReflowNextgen()) {
            // Both reflow modes throw, so callers must avoid this call or catch
            // UnsupportedOperationException while reflow is showing.
            throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
        }
        if (_container.isInReflowOldgen()) {
            throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
        }

        // all the other cases ...
        PagePositionLocation engineLoc = _engine.getProbableCurrentLocation();
        return LocationUtils.fromReaderLocation(_container, engineLoc);
    }

    @Override
    public void addNavigationListener(@NonNull NavigationListener listener) {
        // There is no duplicate check: adding a listener twice makes it get each event twice, and
        // one remove call takes out only one occurrence.
        _listeners.add(listener);
    }

    @Override
    public void removeNavigationListener(@NonNull NavigationListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void onReaderContextFinish() {
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.class, this);
    }

    @Override
    public void onPageVisible(@NonNull List<PagePositionLocation> pageListPosition, @NonNull AVEDocument currentDocument) {

        // convert locations
        List<Location> translatedLocations = new ArrayList<>(pageListPosition.size());
        // Positions are converted in order, so listeners get the same count and order the engine
        // reported.
        for (PagePositionLocation l : pageListPosition) {
            Location translated = LocationUtils.fromReaderLocation(_container, l);
            translatedLocations.add(translated);
        }

        // notify
        for (NavigationListener listener : _listeners) {
            // Every listener receives the same list object. Listeners must not add or remove
            // listeners inside onNewLocation, since that changes _listeners while this loop
            // iterates over it.
            listener.onNewLocation(translatedLocations);
        }
    }
}
