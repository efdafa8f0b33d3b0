/*
 * Keeps a persistent, ordered set of listener-creator classes in SharedPreferences as one string
 * of class names, each followed by a semicolon. There is no in-memory cache. Every add or remove
 * loads the list from preferences, changes it and writes it back. When a push arrives, the list is
 * reloaded and each creator class is instantiated through its public no-argument constructor. Each
 * instance is asked for a listener, and that listener is handed the PushData.
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.store.push.notification.PushNotificationListener;

import java.lang.reflect.Constructor;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PushListenersManager {

    private static final String PREFS_NAME = "PushManagerPreferences";
    private static final String PREFS_KEY_PUSH_LISTENER = "PrefKeyPushListener";

    /**
     * Storage is rewritten only when the class is new, so adding a stored class again does
     * nothing.
     */
    public static void addPushNotificationListenerCreator(Context context, Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreator) {
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListenerCreators = loadPushNotificationListenerCreators(context);
        if (!pushNotificationListenerCreators.contains(pushNotificationListenerCreator)) {
            pushNotificationListenerCreators.add(pushNotificationListenerCreator);
            savePushListenerCreators(context, pushNotificationListenerCreators);
        }
    }

    /**
     * Returns false and leaves storage untouched when the class was not stored.
     */
    public static boolean removePushNotificationListenerCreator(Context context, Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreator) {
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListenerCreators = loadPushNotificationListenerCreators(context);
        boolean isListenerRemoved = pushNotificationListenerCreators.remove(pushNotificationListenerCreator);
        if (isListenerRemoved) {
            savePushListenerCreators(context, pushNotificationListenerCreators);
        }
        return isListenerRemoved;
    }

    public static void removeAllPushNotificationListenerCreators(Context context) {
        // An empty list saves as an empty string, which the loader treats as having no creators.
        savePushListenerCreators(context, new CopyOnWriteArrayList<>());
    }

    /**
     * Creators are tried in stored order, and each push gets a fresh creator instance. A failure
     * in one creator, such as a missing public no-argument constructor, a failed cast or a
     * throwing listener, is printed and the loop moves on to the next.
     */
    public static void performPushNotificationReceived(Context context, PushData pushData) {
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListenerCreators = loadPushNotificationListenerCreators(context);
        for (Class<? extends IPushNotificationListenerCreator> creator : pushNotificationListenerCreators) {
            try {
                Constructor<?> constructor = creator.getConstructor();
                IPushNotificationListenerCreator pushNotificationCreatorListener = (IPushNotificationListenerCreator) constructor.newInstance();
                pushNotificationCreatorListener.getPushNotificationListener(context).onPushNotificationReceived(pushData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds listeners the same way as performPushNotificationReceived but collects them instead
     * of notifying them. A creator that fails is left out of the result.
     */
    private static CopyOnWriteArrayList<PushNotificationListener> getPushNotificationListeners(Context context) {
        CopyOnWriteArrayList<PushNotificationListener> pushNotificationListeners = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListenerCreators = loadPushNotificationListenerCreators(context);
        for (Class<? extends IPushNotificationListenerCreator> pushNotificationCreatorListenerClass : pushNotificationListenerCreators) {
            try {
                Constructor<?> constructor = pushNotificationCreatorListenerClass.getConstructor();
                IPushNotificationListenerCreator pushNotificationCreatorListener = (IPushNotificationListenerCreator) constructor.newInstance();
                PushNotificationListener pushNotificationListener = pushNotificationCreatorListener.getPushNotificationListener(context);
                pushNotificationListeners.add(pushNotificationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pushNotificationListeners;
    }

    private static CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> loadPushNotificationListenerCreators(Context context) {
        CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> creators = new CopyOnWriteArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The value is null when nothing was ever saved; isEmpty covers both null and the empty
        // string.
        String pushListenerCreators = prefs.getString(PREFS_KEY_PUSH_LISTENER, null);
        if (!TextUtils.isEmpty(pushListenerCreators)) {
            // The trailing semicolon that save writes does not leave an empty element, because
            // split drops trailing empty strings: "a.B;c.D;" gives ["a.B", "c.D"].
            String[] pushListenerCreatorsArray = pushListenerCreators.split(";");
            for (String pushListenerCreatorsItem : pushListenerCreatorsArray) {
                try {
                    // A stored name that no longer resolves is skipped. Because saving writes only
                    // the loaded list, that name disappears from storage at the next add or remove
                    // that saves.
                    Class<? extends IPushNotificationListenerCreator> pushListenerCreatorsClass = (Class<? extends IPushNotificationListenerCreator>) Class.forName(pushListenerCreatorsItem);
                    creators.add(pushListenerCreatorsClass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return creators;
    }

    private static void savePushListenerCreators(Context context, CopyOnWriteArrayList<Class<? extends IPushNotificationListenerCreator>> pushNotificationListenerCreators) {
        String pushListenerCreators = "";
        for (Class<? extends IPushNotificationListenerCreator> creator : pushNotificationListenerCreators) {
            // Two classes a.B and c.D give "a.B;c.D;".
            pushListenerCreators += creator.getName() + ";";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_KEY_PUSH_LISTENER, pushListenerCreators);
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // right afterwards in the same process already sees the new string.
        editor.apply();
    }
}
