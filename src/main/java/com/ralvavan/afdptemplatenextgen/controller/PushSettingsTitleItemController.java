package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Push per title. The titles subscribed to are kept in the module's common preferences (where the
 * first-run push question stores them) and sent as one list with each push registration.
 */
public class PushSettingsTitleItemController implements PushSettingsTitleControllerInterface {

    public interface PushSettingsTitleItemListener {
        void onSubscribedTitleGot(Set<String> subscribedTitles);

        void onIsSubscribedGot(boolean isSubscribed);
    }

    private Context _context;
    private ModuleSharedPrefManager _sharedPrefManager;

    public PushSettingsTitleItemController(Context context) {
        _context = context.getApplicationContext();
        _sharedPrefManager = new ModuleSharedPrefManager(_context);
    }

    /**
     * With a null id (the general switch) push is registered again with the titles kept.
     */
    @Override
    public void subscribeToNotificationByTitle(String titleId) {
        Set<String> titleIds = _sharedPrefManager.getSubscribedTitlesToNotifications();
        if (titleId != null) {
            titleIds.add(titleId);
        }
        updateSubscription(titleIds);
    }

    /**
     * With a null id (the general switch) push is turned off and no title is kept.
     */
    @Override
    public void unsubscribeToNotificationByTitle(String titleId) {
        if (titleId == null) {
            _sharedPrefManager.setSubscribedTitlesToNotifications(new HashSet<String>());
            PushController.getInstance(_context).unsubscribeToNotification();
        } else {
            Set<String> titleIds = _sharedPrefManager.getSubscribedTitlesToNotifications();
            titleIds.remove(titleId);
            updateSubscription(titleIds);
        }
    }

    private void updateSubscription(Set<String> titleIds) {
        _sharedPrefManager.setSubscribedTitlesToNotifications(titleIds);
        PushController.getInstance(_context).subscribeToNotifications(new ArrayList<>(titleIds));
    }

    @Override
    public void getSubscribedTitles(PushSettingsTitleItemListener listener) {
        listener.onSubscribedTitleGot(_sharedPrefManager.getSubscribedTitlesToNotifications());
    }

    @Override
    public void isSubscribeToNotif(PushSettingsTitleItemListener listener) {
        listener.onIsSubscribedGot(PushController.getInstance(_context).isSubscribedToNotifications(_context));
    }
}
