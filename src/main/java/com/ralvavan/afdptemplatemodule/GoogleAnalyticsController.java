/*
 * Routes generic analytics events to Google Analytics trackers. Trackers are created on demand by
 * id and cached in a map, and the default tracker id from resources is created eagerly in the
 * constructor. Views and events go to the tracker named by the event's GOOGLE_TRACKERNAME property
 * and fall back to the default tracker when that property is blank. Login and logout set or clear
 * the "&uid" field on every tracker already cached. The inner transformer is created lazily and
 * turns events into hit maps through HitBuilders.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsController implements AnalyticsDispatcherImpl.AnalyticsControllerImplementation<GoogleAnalyticsController.GoogleAnalyticsTransformer> {

    /**
     * Keyed by tracker id, this map holds one tracker per distinct id and only grows. Every method
     * that reads or changes it is synchronized on the controller.
     */
    protected HashMap<String, Tracker> _trackers = new HashMap<String, Tracker>();

    protected Context _context;
    protected String _defaultTrackerId;

    protected GoogleAnalyticsTransformer _eventTransformer;

    public GoogleAnalyticsController(Context context) {
        _context = context;

        _defaultTrackerId = _context.getResources().getString(com.ralvavan.googleanalyticslibrary.R.string.google_analytics_default_tracker_id);
        // Creating the default tracker here puts it in the map, so a login before any view or
        // event still sets its "&uid".
        getDefaultTracker();
    }

    synchronized Tracker getTracker(String trackerId) {

        // The first request for an id creates a tracker and stores it. Later requests with the
        // same id return that same instance.
        if (_trackers.containsKey(trackerId) == false) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(_context);
            Tracker tracker = analytics.newTracker(trackerId);
            _trackers.put(trackerId, tracker);
        }
        return _trackers.get(trackerId);
    }

    synchronized Tracker getBestTracker(String trackerId) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing tracker name falls back
        // to the default tracker.
        if (!TextUtils.isEmpty(trackerId)) {
            return getTracker(trackerId);
        } else {
            return getDefaultTracker();
        }
    }

    synchronized Tracker getDefaultTracker() {
        return getTracker(_defaultTrackerId);
    }

    @Override
    public synchronized void trackLogin(DefaultAnalyticsEvents event) {

        // Only trackers that already exist get the user id. A tracker first created later by a new
        // id does not receive it.
        for (String key : _trackers.keySet()) {
            _trackers.get(key).set("&uid", buildEventTransformer().transformLogin(event));
        }
    }

    @Override
    public synchronized void trackLogOut(DefaultAnalyticsEvents event) {

        for (String key : _trackers.keySet()) {
            _trackers.get(key).set("&uid", buildEventTransformer().transformLogout(event));
        }
    }

    @Override
    public void sendView(DefaultAnalyticsEvents event) {
        String trakerName = event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.GOOGLE_TRACKERNAME);

        // The screen name is stored on the tracker before the send. The screen-view hit itself
        // carries no name, so this order matters. Both getBestTracker calls return the same cached
        // tracker.
        getBestTracker(trakerName).setScreenName(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME));
        getBestTracker(trakerName).send(buildEventTransformer().transformViewEvent(event));
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvents event) {
        getBestTracker(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.GOOGLE_TRACKERNAME)).send(buildEventTransformer().transformEvent(event));
    }

    @Override
    public GoogleAnalyticsTransformer buildEventTransformer() {
        if (_eventTransformer == null) {
            _eventTransformer = new GoogleAnalyticsTransformer();
        }
        return _eventTransformer;
    }

    public class GoogleAnalyticsTransformer implements AnalyticsDispatcherImpl.AnalyticsEventTransformerImplementation {

        public String transformLogin(DefaultAnalyticsEvents anEvent) {
            return anEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.USER_ID);
        }

        // An empty user id clears the "&uid" field on logout.
        public String transformLogout(DefaultAnalyticsEvents anEvent) {
            return "";
        }

        @Override
        public Map<String, String> transformViewEvent(DefaultAnalyticsEvents anEvent) {
            // The hit is built with no fields, because the screen name comes from the tracker
            // state set in sendView.
            return new HitBuilders.ScreenViewBuilder().build();
        }

        @Override
        public Map<String, String> transformEvent(DefaultAnalyticsEvents anEvent) {
            // Category, action and label come straight from the event's CATEGORIE, ACTION and
            // LABEL properties.
            return new HitBuilders.EventBuilder()
                    .setCategory(anEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.CATEGORIE))
                    .setAction(anEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION))
                    .setLabel(anEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.LABEL))
                    .build();
        }
    }

}
