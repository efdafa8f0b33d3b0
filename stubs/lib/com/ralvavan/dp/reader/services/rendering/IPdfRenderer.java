// Stand-in for the PDF renderer's AIDL interface: the shape of a generated one, for a service bound in the app's own process (no Parcel proxy).
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPdfRenderer extends IInterface {

    abstract class Stub extends Binder implements IPdfRenderer {
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPdfRenderer asInterface(IBinder binder) {
            return binder == null ? null : (IPdfRenderer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void getPageBitmap(String path, String outputPath, int pageIndex, int width, int height) throws RemoteException;

    Bitmap getBitmap(String path, int pageIndex, int x, int y, int width, int height, float scaleX, float scaleY) throws RemoteException;

    void initialize(String key, String documentPath) throws RemoteException;
}
