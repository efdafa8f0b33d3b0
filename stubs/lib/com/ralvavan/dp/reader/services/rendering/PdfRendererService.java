// Stand-in for the PDF rendering service: renders pages with the PdfContainerNewLib stand-in (text on white), to a PNG file or to a bitmap.
package com.ralvavan.dp.reader.services.rendering;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.Constants;

import java.io.FileOutputStream;
import java.io.IOException;

public class PdfRendererService extends Service {

    private final IPdfRenderer.Stub _binder = new IPdfRenderer.Stub() {
        @Override
        public void getPageBitmap(String path, String outputPath, int pageIndex, int width, int height) throws RemoteException {
            Constants.Size size = PdfContainerNewLib.getInstance().GetPageSize(pageIndex);
            Bitmap bitmap = getBitmap(path, pageIndex, 0, 0, width, height, (float) (width / size.width), (float) (height / size.height));
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new RemoteException(e.toString());
            }
        }

        /** The page scaled by (scaleX, scaleY), from pixel (x, y), width x height. */
        @Override
        public Bitmap getBitmap(String path, int pageIndex, int x, int y, int width, int height, float scaleX, float scaleY) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-x, -y);
            canvas.scale(scaleX, scaleY);
            PdfContainerNewLib pdf = PdfContainerNewLib.getInstance();
            synchronized (pdf) {
                pdf.open(path);
                pdf.draw(pageIndex, canvas);
            }
            return bitmap;
        }

        /** The stand-in reads the files through InputStreamFactory in this process: nothing to keep. */
        @Override
        public void initialize(String key, String documentPath) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }
}
