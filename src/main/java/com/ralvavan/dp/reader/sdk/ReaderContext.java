package com.ralvavan.dp.reader.sdk;

import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.ralvavan.dp.reader.ReaderActivity;

/**
 * Root context activity for all components. Acts as a service manager.
 */
public class ReaderContext extends AppCompatActivity {

    /**
     * Constant used to identity the navigator service
     */
    public final static int SERVICE_NAVIGATOR = 0;

    /**
     * Constant used to identify the reader manager service
     */
    public final static int SERVICE_READER_MANAGER = 1;

    /**
     * Constant used to identify the settings service
     */
    public final static int SERVICE_SETTINGS = 2;

    /**
     * Constant used to identify the search service
     */
    public final static int SERVICE_SEARCH = 3;

    /**
     * Constant used to identify the toc service
     */
    public static final int SERVICE_TOC = 4;

    /**
     * Constant used to identify the clipping service
     */
    public static final int SERVICE_CLIPPING = 5;

    /**
     * Constant used to identify the share service
     */
    public static final int SERVICE_SHARE = 6;

    /**
     * Constant used to identify the analytics service
     */
    public static final int SERVICE_ANALYTICS = 7;

    /**
     * Cache for generated services
     */
    final SparseArray<Service> _instances = new SparseArray<>();

    /**
     * Notifies every created service that the reader context is finishing.
     */
    protected void servicesNotifyFinish() {
        // Only services already created are notified; this loop never builds one.
        int size = _instances.size();
        for (int i = 0; i < size; i++) {
            Service s = _instances.valueAt(i);
            s.onReaderContextFinish();
        }
    }

    /**
     * Lazy-create services on the first call.
     *
     * @param serviceConstant the service constant ({@link #SERVICE_NAVIGATOR} ...)
     * @return a new service instance, if the class supports the requested controller type. Or null.
     */
    public Service getService(int serviceConstant) {
        Service service = null;

        // get from cache or create
        if (_instances.indexOfKey(serviceConstant) >= 0) {
            // A null result is never cached, so an unsupported constant returns null on every
            // call.
            service = _instances.get(serviceConstant);
        } else {
            service = newServiceInstance(serviceConstant);
            if (service != null) {
                // SparseArray.append is fastest for increasing keys and still places other keys
                // correctly.
                _instances.append(serviceConstant, service);
            }
        }

        return service;
    }

    private Service newServiceInstance(int serviceConstant) {
        Service service = null;
        // Only SERVICE_NAVIGATOR is built here; every other constant yields null.
        switch (serviceConstant) {
            case SERVICE_NAVIGATOR:
                // This context must be a ReaderActivity, otherwise the cast throws
                // ClassCastException.
                service = new NavigatorServiceImpl(((ReaderActivity) this));
                break;
        }
        return service;
    }
}
