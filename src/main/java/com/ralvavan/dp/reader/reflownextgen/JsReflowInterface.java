package com.ralvavan.dp.reader.reflownextgen;

import android.webkit.JavascriptInterface;

import com.ralvavan.utils.JSONUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsReflowInterface {

    /** Reflow Next Gen Notifications **/
    private static final String SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME = "setCurrentArticleOk";

    private static final String GET_ARTICLE_INFO_FOR_ARTICLE_IDS_OK_NOTIFICATION_NAME = "getArticleInfoForArticlesIdsOk";

    protected CopyOnWriteArrayList<ReflowListener> _reflowListeners;

    public JsReflowInterface() {
        _reflowListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Handle a notification comming from the Reflow NextGen JS SDK
     * 
     * @param jsonMsg a json array message with the notification object sent by Reflow and associated parameters
     */
    @JavascriptInterface
    public synchronized void handleNotification(String jsonMsg) {
        List<String> params = JSONUtils.createListFromJsonArray(jsonMsg);

        if (!params.isEmpty()) {
            String notificationName = params.get(0);
            if (SET_CURRENT_ARTICLE_OK_NOTIFICATION_NAME.equals(notificationName)) {
                for (ReflowListener listener : _reflowListeners) {
                    listener.onSetCurrentArticleOk();
                }
            } else if (GET_ARTICLE_INFO_FOR_ARTICLE_IDS_OK_NOTIFICATION_NAME.equals(notificationName)) {
                String articlesInfoJson = params.get(1);
                for (ReflowListener listener : _reflowListeners) {
                    listener.onGetArticleInfoForArticlesIdsOk(articlesInfoJson);
                }
            }
        }
    }

    /**
     * Add a ReflowListener to the JsReflowInterface
     * 
     * @param listener
     */
    public void addReflowListener(ReflowListener listener) {
        _reflowListeners.add(listener);
    }

    /**
     * Remove a ReflowListener to the JsReflowInterface
     * 
     * @param listener
     */
    public void removeReflowListener(ReflowListener listener) {
        _reflowListeners.remove(listener);
    }

    /**
     * Interface to notify about Reflow JS SDK notifications
     *
     */
    public interface ReflowListener {

        /**
         * Notified that a 'setCurrentArticle' has been performed
         */
        public void onSetCurrentArticleOk();

        /**
         * Notified that a 'getArticleInfoForArticlesIds' has been performed to get infos for a list of articles links
         * 
         * @param articlesInfo articles informations for the specified list of links in a JSON String
         */
        public void onGetArticleInfoForArticlesIdsOk(String articlesInfo);
    }
}
