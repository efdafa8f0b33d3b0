package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;

/**
 * Push notifications per title. A null title id stands for the general switch.
 */
public interface PushSettingsTitleControllerInterface {

    void subscribeToNotificationByTitle(String titleId);

    void unsubscribeToNotificationByTitle(String titleId);

    void getSubscribedTitles(PushSettingsTitleItemController.PushSettingsTitleItemListener listener);

    void isSubscribeToNotif(PushSettingsTitleItemController.PushSettingsTitleItemListener listener);
}
