/*
 * Keeps the reader's annotations in step with a remote synchronization service for the logged-in
 * account. A static map ties each AnnotationData subclass to the factory class that builds its
 * service, and the DynamoDB factory is registered for AmazonData when the class loads. When a
 * login completes or an account is linked, the hashed login is stored, init builds the
 * AnnotationSynchronizationService from the controller's annotation data and arms a one-shot
 * reader-finish listener, and synchronize runs a background sync. Unlinking clears the stored
 * login, and the other account callbacks do nothing.
 */
package com.ralvavan.afdptemplatemodule.annotation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationsController implements KioskKitConnectionListener, KioskKitControllerListener {

    /**
     * Static, so one registration serves every controller instance. Lookups use the exact runtime
     * class from getClass(), so a subclass of a registered data class finds no entry.
     */
    private static final Map<Class, Class> _serviceMapping = new HashMap<>();

    static {
        // Runs at class load, before any other registration can happen, so this AmazonData mapping
        // cannot later be replaced.
        AnnotationsController.registerSynchronizationServiceFactory(AmazonData.class, DynamoDBSynchronizationServiceFactory.class);
    }

    /**
     * Built lazily by init and stays null until the controller offers annotation data; synchronize
     * does nothing while it is null.
     */
    private AnnotationSynchronizationService _synchronizationClient;
    private Context _context;
    /**
     * Hashed login from the controller, used as the account key for each sync; set on login or
     * link and cleared on unlink.
     */
    private String _email;
    /**
     * Last sync task, kept so synchronize can tell whether one is still running.
     */
    private AsyncTask<Object, Object, Object> task = null;
    private OnReaderFinish _readerFinishListener = null;

    public AnnotationsController(Context context) {
        this._context = context;
    }

    /**
     * First registration wins: a later call for the same data class is ignored. For example,
     * registering a second factory for AmazonData leaves DynamoDBSynchronizationServiceFactory in
     * place.
     */
    public static void registerSynchronizationServiceFactory(final Class<? extends AnnotationData> annotData, final Class<? extends SynchronizationServiceFactory> factory) {
        if (!_serviceMapping.containsKey(annotData)) {
            _serviceMapping.put(annotData, factory);
        }
    }

    /**
     * Returns null for a data class that was never registered.
     */
    public static Class<? extends SynchronizationServiceFactory> getSynchronizationServiceFactory(final Class<? extends AnnotationData> annotData) {
        return _serviceMapping.get(annotData);
    }

    /**
     * The client is built only once. At most one one-shot OnReaderFinish listener is pending at a
     * time.
     */
    public void init(final KioskKitController controller) {

        // Skips building when a client already exists or the controller has no annotation data
        // yet, so repeated init calls after each login are cheap.
        if (_synchronizationClient == null && controller != null && controller.getAnnotationData() != null) {
            final AnnotationsSettings settings = new AnnotationsSettings();
            // The settings carry the factory's class name rather than an instance, chosen by the
            // runtime class of the annotation data, and that data's metadata becomes the distant
            // settings.
            settings.setSynchServiceClassName(getSynchronizationServiceFactory(controller.getAnnotationData().getClass()).getName());
            settings.setDistantSettings(controller.getAnnotationData().getMetaData());
            _synchronizationClient = new AnnotationSynchronizationService(_context, settings);
        }

        // Syncs once when the reader finishes, then the listener unregisters itself. Repeated init
        // calls add no second listener while one is pending.
        if (_readerFinishListener == null) {
            _readerFinishListener = new OnReaderFinish() {

                @Override
                public void onReaderFinish(Intent resultIntent) {
                    synchronize();
                    DispatchListenersManager.getInstance().removeListener(OnReaderFinish.class, this);
                    // Clearing the field lets the next init arm a fresh listener for the following
                    // reader session.
                    _readerFinishListener = null;
                }
            };
            DispatchListenersManager.getInstance().addListener(OnReaderFinish.class, _readerFinishListener);
        }
    }


    public void synchronize() {
        // A new sync starts only when a client exists and no earlier task is running; a finished
        // or pending task does not block it. A call made during a running sync is dropped, not
        // queued.
        if (_synchronizationClient != null && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            task = new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        // Exceptions are printed and swallowed, so a failed sync leaves no state
                        // behind and the next call just tries again.
                        _synchronizationClient.synchronize(_email, _context.getApplicationContext().getPackageName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                }
            };

            // SERIAL_EXECUTOR runs tasks one at a time across the process, so this sync may wait
            // behind other AsyncTasks on that executor.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onAccountCreated(KioskKitController controller, ConnectionError error) {

    }

    @Override
    public void onAccountLinked(KioskKitController controller, String linkedLogin, ConnectionError error) {
        // The login is stored before init and synchronize because the worker thread reads _email
        // during the sync.
        _email = controller.getMD5LinkedLogin();
        init(controller);
        synchronize();
    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean founded) {

    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean founded, ConnectionError error) {

    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError connectionError) {

    }

    @Override
    public void onLoginCompleted(KioskKitController controller) {
        // Same sequence as a link: the account key must be set before the first sync starts.
        _email = controller.getMD5LinkedLogin();
        init(controller);
        synchronize();
    }

    @Override
    public void onLoginFailed(KioskKitController controller, ConnectionError error) {

    }

    @Override
    public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
        // Only the account key is cleared; the client and any pending reader-finish listener stay
        // in place.
        _email = null;
    }

    @Override
    public void onIssueListUpdated(KioskKitController controller) {

    }

    @Override
    public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
    }

    @Override
    public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {

    }

    @Override
    public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> data) {

    }

    @Override
    public void onError(KioskKitController controller, ConnectionError error) {

    }

    @Override
    public void canRemoveDataForIssue(List<Issue> list) {

    }
}
