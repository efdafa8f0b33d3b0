// Stand-in for the PDF renderer: a "PDF" file is read as UTF-8 text, its pages separated by form feeds (\f); every page is A4 (595 x 842 units) and drawn as its text on white.
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfContainerNewLib {
    private static final PdfContainerNewLib _instance = new PdfContainerNewLib();
    private static final IExecutor _executor = new SingleThreadExecutor();
    private static final int WIDTH = 595, HEIGHT = 842, MARGIN = 36;
    private final TextPaint _paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public int pageCount;
    private String[] _pages = new String[0];

    public static PdfContainerNewLib getInstance() {
        return _instance;
    }

    /** the thread the callers render on */
    public static IExecutor getExecutor() {
        return _executor;
    }

    public synchronized void open(String path) {
        InputStream in = null;
        try {
            in = InputStreamFactory.getInstance().createInputStream(path);
            _pages = IOUtils.toString(in, "UTF-8").split("\f");
        } catch (Exception e) {
            _pages = new String[0];
        } finally {
            IOUtils.closeQuietly(in);
        }
        pageCount = _pages.length;
    }

    public synchronized void close() {
        _pages = new String[0];
        pageCount = 0;
    }

    public synchronized String getText(int page) {
        return page >= 0 && page < pageCount ? _pages[page].trim() : null;
    }

    public Constants.Size GetPageSize(int page) {
        return new Constants.Size(WIDTH, HEIGHT);
    }

    private synchronized StaticLayout layout(int page) {
        _paint.setTextSize(12);
        _paint.setColor(Color.BLACK);
        String text = getText(page);
        return new StaticLayout(text == null ? "" : text, _paint, WIDTH - 2 * MARGIN, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    /** Draws the page in page units at the canvas origin. */
    public synchronized void draw(int page, Canvas canvas) {
        _paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, WIDTH, HEIGHT, _paint);
        canvas.translate(MARGIN, MARGIN);
        layout(page).draw(canvas);
    }

    /** Rects, in page units, of the text's occurrences on the page (case ignored; to the line end when one spans lines). */
    public synchronized List<RectF> searchAll(int page, String text) {
        List<RectF> rects = new ArrayList<>();
        StaticLayout layout = layout(page);
        String content = layout.getText().toString().toLowerCase();
        for (int at = content.indexOf(text.toLowerCase()); at >= 0 && !text.isEmpty(); at = content.indexOf(text.toLowerCase(), at + 1)) {
            int line = layout.getLineForOffset(at), end = at + text.length();
            float right = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            rects.add(new RectF(MARGIN + layout.getPrimaryHorizontal(at), MARGIN + layout.getLineTop(line), MARGIN + right, MARGIN + layout.getLineBottom(line)));
        }
        return rects;
    }
}
