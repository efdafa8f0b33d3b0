package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.os.Task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One square of a grid: its bitmap is rendered on the PDF executor, then fades in as it is drawn.
 */
public class Tile {
    private static final AtomicLong _nextId = new AtomicLong();

    final long _id = _nextId.incrementAndGet();
    final TilesGrid _grid;
    /** column and row in the grid */
    final int i, j;
    /** the bitmap being rendered, null when none is */
    Bitmap _genBmp;
    private Bitmap _bitmap;
    private float _alpha;
    /** counts the resets, so that a render finishing after one is dropped */
    private int _generation;
    private final Event<Void> _loadStateChanged = new Event<Void>();
    private final Event<Void> _alphaChanged = new Event<Void>();

    Tile(TilesGrid grid, int i, int j) {
        _grid = grid;
        this.i = i;
        this.j = j;
    }

    public boolean isLoaded() {
        return _bitmap != null;
    }

    public boolean isVisible() {
        return _grid._document.isVisible(this);
    }

    /** true when the tile overlaps the zone, in pixels of its grid */
    public boolean intersect(Constants.Rect zone) {
        int size = _grid._tileSize;
        return i * size < zone.origin.x + zone.size.width && zone.origin.x < (i + 1) * size
                && j * size < zone.origin.y + zone.size.height && zone.origin.y < (j + 1) * size;
    }

    public void onLoadStateChanged(EventListener<Void> listener) {
        _loadStateChanged.add(listener);
    }

    public void onAlphaChanged(EventListener<Void> listener) {
        _alphaChanged.add(listener);
    }

    /** Renders the tile's part of the page unless it is loaded or being rendered. */
    public void render() {
        if (isLoaded() || _genBmp != null) {
            return;
        }
        final DocumentPage page = _grid._document;
        final RectF crop = page.getCropRect();
        final float zoom = _grid._zoom;
        final int generation = _generation;
        _genBmp = TileBitmapPool.getInstance().get(_grid._tileSize);
        DocumentPage._renderingTiles.add(this);
        new Task<Bitmap, Bitmap>(_genBmp) {
            @Override
            public Bitmap doInBackground() {
                _data.eraseColor(page._tileBackgroundColor);
                Canvas canvas = new Canvas(_data);
                canvas.scale(zoom, zoom);
                canvas.translate(-(crop.left + i * _grid._tileSize / zoom), -(crop.top + j * _grid._tileSize / zoom));
                PdfContainerNewLib pdf = PdfContainerNewLib.getInstance();
                synchronized (pdf) {
                    pdf.open(page._pdfPath);
                    pdf.draw(page._pageIndex, canvas);
                }
                return _data;
            }

            @Override
            public void postExecute(Bitmap result) {
                if (generation != _generation) {
                    TileBitmapPool.getInstance().put(result);
                    return;
                }
                _genBmp = null;
                _bitmap = result;
                _alpha = 0;
                _loadStateChanged.dispatch(Tile.this, null);
            }
        }.executeOnExecutor(PdfContainerNewLib.getExecutor());
    }

    /** Drops the bitmap (a render under way is dropped when it ends). */
    public void reset() {
        _generation++;
        _genBmp = null;
        if (_bitmap != null) {
            TileBitmapPool.getInstance().put(_bitmap);
            _bitmap = null;
        }
        _loadStateChanged.dispatch(this, null);
    }

    void draw(Canvas canvas, RectF rect, Paint paint, float alpha) {
        if (_bitmap != null) {
            if (_alpha < 1) {
                _alpha = Math.min(1, _alpha + 0.25f);
                _alphaChanged.dispatch(this, null);
            }
            paint.setAlpha((int) (255 * alpha * _alpha));
            canvas.drawBitmap(_bitmap, null, rect, paint);
        }
    }
}
