/*
 * Base for push providers. Subclasses report which store they serve, whether push works on the
 * device, and run asynchronous register and unregister calls. Results come back through the nested
 * listener interfaces, with failures carrying one of the PUSH_SERVICE_ codes. The static
 * decodePushData turns a received message bundle into PushData. It accepts a payload with an "aps"
 * JSON entry and two test forms whose "message" starts with "issue" or "alert".
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.store.push.model.PushData;
import com.ralvavan.utils.JsonExplorer;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public abstract class PushManager {

    private static final String LOG_TAG = "PushManager";

    /**
     * Codes passed to onPushRegisterFailed and onPushUnregisterFailed. GooglePushManager maps Play
     * Services status onto 2 to 5 and uses 1 for anything else.
     */
    public static final int PUSH_SERVICE_ERROR = 1;
    public static final int PUSH_SERVICE_MISSING = 2;
    public static final int PUSH_SERVICE_VERSION_UPDATE_REQUIRED = 3;
    public static final int PUSH_SERVICE_DISABLED = 4;
    public static final int PUSH_SERVICE_INVALID = 5;

    /**
     * Kept as given for subclasses, which use it for their platform calls.
     */
    protected Context _context;

    public PushManager(Context context) {
        _context = context;
    }

    public abstract PushManagerFactory.PushStoreProfile getPushStoreProfile();

    public abstract boolean isPushSupported();

    public abstract void requestRegister(final String senderId, final PushRegisterListener pushRegisterListener);

    public abstract void requestUnregister(final PushUnregisterListener pushUnregisterListener);

    /**
     * The "aps" form wins over the test forms. A bundle that matches no branch returns a PushData
     * with only its defaults set.
     */
    public static PushData decodePushData(@NonNull Bundle dataBundle) {
        PushData pushData = new PushData();
        if (dataBundle.containsKey("aps")) {
            JsonExplorer apsJson = new JsonExplorer(dataBundle.getString("aps", null));
            pushData.setMessage(apsJson.optString("alert", null));
            // Only the alert text and content-available come from the "aps" JSON. The other fields
            // are top-level bundle strings, and the booleans among them are true only for the text
            // "true", in any letter case.
            pushData.setContentAvailable(apsJson.optBoolean("content-available", false));
            pushData.setNewContent(Boolean.parseBoolean(dataBundle.getString("new_content", "false")));
            pushData.setIssueName(dataBundle.getString("issue_name", null));
            pushData.setSubscriber(Boolean.parseBoolean(dataBundle.getString("subscriber", "false")));
            pushData.setTitleId(dataBundle.getString("titleId", null));
            String issueId = dataBundle.getString("issueId", null);
            // Trimmed only when non-empty, so null or empty passes through as is.
            if (!TextUtils.isEmpty(issueId)) {
                issueId = issueId.trim();
            }
            pushData.setIssueId(issueId);

            // Defaults to the current time when no sending date is given or it is not a valid number
            Long sendingDateLong;
            try {
                // The default string is the current time, so a missing "date_sent" parses to now.
                sendingDateLong = Long.parseLong(dataBundle.getString("date_sent", String.valueOf((new Date()).getTime())));
            } catch (NumberFormatException e) {
                sendingDateLong = (new Date()).getTime();
            }
            // A non-positive time such as "0" or "-5" yields a null sending date rather than a
            // date at or before the epoch.
            pushData.setSendingDate(sendingDateLong > 0 ? new Date(sendingDateLong) : null);

            // Extra fields
            HashMap<String, String> additionalFields = new HashMap<>();
            for (String key : dataBundle.keySet()) {
                // Every key is copied as its string form, including "aps" and the keys already
                // decoded above.
                additionalFields.put(key, dataBundle.get(key).toString());
            }
            pushData.setAdditionalFields(additionalFields);
        } else if (dataBundle.containsKey("message") && dataBundle.getString("message").startsWith("issue")) {
            pushData.setMessage("(issue test)"); // will be fake
            pushData.setContentAvailable(true);
            pushData.setNewContent(true);
            String receivedMessage = dataBundle.getString("message");
            // "issue:123:456" gives issueId "123" and titleId "456", while a bare "issue" leaves
            // both null. StringTokenizer merges adjacent colons, so "issue::456" gives issueId
            // "456".
            StringTokenizer tokenizer = new StringTokenizer(receivedMessage, ":");
            String issueId = null;
            String titleId = null;
            if (tokenizer.hasMoreElements()) {
                tokenizer.nextToken(); // Discard "issue"
            }
            if (tokenizer.hasMoreElements()) {
                issueId = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreElements()) {
                titleId = tokenizer.nextToken();
            }
            pushData.setIssueId(issueId);
            pushData.setTitleId(titleId);
            pushData.setSubscriber(false);
            Log.d(LOG_TAG, "Fake push (issue) : issue=" + issueId + " title=" + titleId);
        } else if (dataBundle.containsKey("message") && dataBundle.getString("message").startsWith("alert")) {
            String receivedMessage = dataBundle.getString("message");
            // Drops the five-letter "alert" prefix: "alertHello" becomes "(alert test) Hello".
            pushData.setMessage("(alert test) " + receivedMessage.substring(5, receivedMessage.length()));
            Log.d(LOG_TAG, "Fake push (alert) : " + pushData.getMessage());
        }
        return pushData;
    }

    /**
     * Exactly one of the two methods is called per register request, and failures carry a
     * PUSH_SERVICE_ code.
     */
    public interface PushRegisterListener {

        public void onPushRegisterCompleted(String token);

        public void onPushRegisterFailed(int errorCode);
    }

    public interface PushUnregisterListener {

        public void onPushUnregisterCompleted();

        public void onPushUnregisterFailed(int errorCode);
    }
}
