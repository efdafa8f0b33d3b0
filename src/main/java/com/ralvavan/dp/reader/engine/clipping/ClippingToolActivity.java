package com.ralvavan.dp.reader.engine.clipping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts a clip out of the page being read: shows the page, the user draws the part to keep (the
 * whole page until then), and a button of the menu bar saves it as a PNG in the clippings folder.
 * The reader view comes through ActivityExtraReference; the intent action is ACTION_CLIPPING.
 */
public class ClippingToolActivity extends Activity implements ClippingMenuBarLayout.ClippingMenuBarListener {

    public static final String ACTION_CLIPPING = "com.ralvavan.dp.reader.CLIPPING";

    protected ReaderView _target;
    private Bitmap _page;
    private final RectF _selection = new RectF();

    /**
     * The folder of the clips, made when missing.
     */
    public static File getOutputClippingMediaDirectory(Context context) {
        File directory = new File(context.getExternalFilesDir(null), "Clippings");
        directory.mkdirs();
        return directory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] extras = ActivityExtraReference.getInstance().getExtras(ClippingToolActivity.class);
        if (extras == null) {
            finish();
            return;
        }
        _target = (ReaderView) extras[0];
        _page = Bitmap.createBitmap(Math.max(1, _target.getWidth()), Math.max(1, _target.getHeight()), Bitmap.Config.ARGB_8888);
        _target.draw(new Canvas(_page));
        _selection.set(0, 0, _page.getWidth(), _page.getHeight());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new SelectionView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(new ClippingMenuBarLayout(this, this));
        setContentView(root);
    }

    @Override
    public void onButtonClicked(ClippingMenuBarLayout.DefaultButtonType type) {
        int left = (int) Math.max(0, _selection.left), top = (int) Math.max(0, _selection.top);
        Bitmap clip = Bitmap.createBitmap(_page, left, top, Math.max(1, (int) Math.min(_page.getWidth(), _selection.right) - left),
                Math.max(1, (int) Math.min(_page.getHeight(), _selection.bottom) - top));
        saveBitmap(new File(getOutputClippingMediaDirectory(this), "clip-" + System.currentTimeMillis() + ".png"), clip, type);
    }

    /**
     * Writes the clip to the file as a PNG.
     *
     * @return the file, or null when it could not be written
     */
    protected File saveBitmap(File file, Bitmap bitmap, ClippingMenuBarLayout.DefaultButtonType service) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The page, with the selection drawn from where a drag starts to where it is.
     */
    private class SelectionView extends View {
        private final Paint _paint = new Paint();
        private float _startX, _startY;

        SelectionView() {
            super(ClippingToolActivity.this);
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(4);
            _paint.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(_page, 0, 0, null);
            canvas.drawRect(_selection, _paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                _startX = event.getX();
                _startY = event.getY();
            }
            _selection.set(Math.min(_startX, event.getX()), Math.min(_startY, event.getY()), Math.max(_startX, event.getX()), Math.max(_startY, event.getY()));
            invalidate();
            return true;
        }
    }
}
