/*
 * Draws one PDF page as a grid of square tiles at discrete zoom levels. The second constructor
 * resolves the page size, either given or fetched on the executor, computes the crop rect and
 * marks the page initialized; both render methods do nothing before that. One TilesGrid per tile
 * zoom is created lazily and wired to tile listeners; setCurrentScale chooses the grid to draw,
 * render asks its tiles to render, and loaded tiles go into an LRU cache shared by all pages
 * before refreshed listeners are notified. Search highlights are fetched in the background and
 * drawn scaled over the page.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.os.TaskWait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

@SuppressLint("NewApi")
public class DocumentPage {
    /**
     * Shared by every page; entries are removed when a tile's load state changes, and
     * cancelRenderingTiles walks a copy.
     */
    protected static List<Tile> _renderingTiles = new ArrayList<Tile>();
    final String _pdfPath;
    final int _pageIndex;
    /**
     * Cache of rendered tiles.
     */
    static LruCache<Long, Tile> _renderedTiles = null;
    /**
     * Null until supplied or fetched by getPageSize/getPageSizeAsync; computeRect needs it to
     * scale fractional crop rects.
     */
    Constants.Size _pageSize = null;
    /**
     * Crop rect, in page coordinates.
     */
    private RectF _cropRect;
    /**
     * Size of individual tile.
     */
    int _tileSize;
    /**
     * Parent view.
     */
    private final View _parentView;
    /**
     * Color of tile background.
     */
    int _tileBackgroundColor;
    /**
     * Visible area of the page, relative to its location on screen.
     */
    final Constants.Rect _visibleRect = new Constants.Rect();
    /**
     * Read once from the device on the first getVisibleRect call and reused afterwards.
     */
    private Point _displaySize = null;
    /**
     * The scale of content relative to screen size.
     */
    float _contentScale;
    private float _originalViewWidth;
    private float _originalViewHeight;
    /**
     * Page-size and search tasks run on this executor, which comes from the PDF container.
     */
    private final IExecutor _executor = PdfContainerNewLib.getExecutor();
    /**
     * Grid. (will contains all the tiles)
     */
    private TilesGrid _currentGrid;
    /**
     * The current scale of drawing.
     */
    float _currentScale;
    /**
     * Notify the renderer this state has changed. (new bitmaps available.)
     */
    private final Event<Void> _refreshedEvent = new Event<Void>();
    /**
     * Rects of the highlighted search results (if any).
     */
    private List<RectF> _highlights;

    /**
     * The absolute location on screen. <br/>
     * could be negative depending on the scroll amount.
     */
    private final Point _locationOnScreen = new Point();
    /**
     * Zoom of the grid currently drawn; it is the key looked up in _grids.
     */
    float _currentTileZoom;
    /**
     * Range of visible tile indexes.
     */
    private int _startH;
    private int _startV;
    private int _endH;
    private int _endV;
    /**
     * Keyed by exact float zoom, so a grid is reused only when the identical value is passed
     * again.
     */
    HashMap<Float, TilesGrid> _grids = new HashMap<Float, TilesGrid>();
    /**
     * Set only by the second constructor, once the crop rect has been computed.
     */
    private boolean _isInitialized = false;

    /**
     * This constructor takes the crop rect as given and leaves _isInitialized false, so both
     * render methods skip pages built this way.
     */
    public DocumentPage(final View view, final String pdfPath, final int pageIndex, final RectF cropRect, int tileSize, final Constants.Size pageSize) {

        if (_renderedTiles == null) {
            initLruCache(tileSize);
        }

        _parentView = view;
        _pdfPath = pdfPath;
        _pageIndex = pageIndex;
        _cropRect = cropRect;
        _tileSize = tileSize;
        _pageSize = pageSize;
        computeLocationOnScreen();
    }

    public DocumentPage(final View view, final String pdfPath, final int pageIndex, final Constants.Rect cropRect, int tileSize, final Constants.Size pageSize, final OnInitializedListener initializedListener) {

        if (_renderedTiles == null) {
            initLruCache(tileSize);
        }

        _parentView = view;
        _pdfPath = pdfPath;
        _pageIndex = pageIndex;
        _tileSize = tileSize;
        _pageSize = pageSize;

        // Unknown size: initialization happens later in the async callback; if the fetch yields
        // null, the page stays uninitialized and the listener is never called.
        if (_pageSize == null) {

            getPageSizeAsync(new OnPageSizeRequestedListener() {
                @Override
                public void onPageSizeRequested(Constants.Size size) {
                    if (size == null) {
                        return;
                    }
                    _isInitialized = true;
                    // postExecute stores _pageSize before calling this listener, so computeRect
                    // can scale by it here.
                    _cropRect = computeRect(cropRect);
                    computeLocationOnScreen();
                    if (initializedListener != null) {
                        initializedListener.onInitialized(DocumentPage.this);
                    }
                }
            });

        } else {

            _isInitialized = true;
            _cropRect = computeRect(cropRect);
            computeLocationOnScreen();
            if (initializedListener != null) {
                initializedListener.onInitialized(DocumentPage.this);
            }
        }
    }

    /**
     * Capacity counts tiles, since LruCache's default sizeOf is 1: half of MemoryUtil.freeMemory()
     * divided by one ARGB tile in KB. For tileSize 256 a tile is 256*256*4/1024 = 256 KB; free
     * memory 102400 gives 51200/256 = 200 tiles. A result of zero makes LruCache throw.
     */
    static void initLruCache(int tileSize) {
        final int NB_BYTE_PER_PIXEL = 4; // ARGB_8888
        final float KB = 1024f;

        float singlePageKB = (tileSize * tileSize * NB_BYTE_PER_PIXEL) / KB;

        final double MAX_MEMORY_ALLOWED_PERCENT = 0.5;
        int nbTile = (int) (((MemoryUtil.freeMemory() * MAX_MEMORY_ALLOWED_PERCENT) / singlePageKB));


        _renderedTiles = new LruCache<Long, Tile>(nbTile) {
            @Override
            protected void entryRemoved(boolean evicted, Long key, Tile oldValue, Tile newValue) {
                // Resets a tile when it is evicted or replaced by a different tile; putting the
                // same tile again keeps its bitmap.
                if(oldValue != newValue)
                    oldValue.reset();
            }
        };
    }

    /**
     * Compute range of tiles to render.
     */
    public void computeVisibleIndex() {
        // Ratio of the drawn scale to the grid's zoom. E.g. tileSize 256, currentScale 2,
        // contentScale 0.5, tile zoom 1 give a 256 px tile; visible x 300 with width 1080 gives
        // startH 1 and endH (int)(1380/256 + 1) = 6, an exclusive end that covers the partly shown
        // tile.
        final float zoom = (_currentScale * _contentScale) / _currentTileZoom;
        final float scaledTile = _tileSize * zoom;

        final Constants.Rect visibleRect = getVisibleRect();

        _startH = (int) (visibleRect.origin.x / scaledTile);
        _startV = (int) (visibleRect.origin.y / scaledTile);
        _endH = (int) ((visibleRect.origin.x + visibleRect.size.width) / scaledTile + 1.0);
        _endV = (int) ((visibleRect.origin.y + visibleRect.size.height) / scaledTile + 1.0);
    }

    boolean isVisible(Tile tile) {
        // i is the column and j the row; end indexes are exclusive.
        return (tile.i >= _startH && tile.i < _endH && tile.j >= _startV && tile.j < _endV);
    }

    /**
     * A null or empty crop means the whole page. A rect with left ≤ 1 and right ≤ 1.1 is taken as
     * fractions of the page, e.g. right 0.5 on a 600-wide page becomes 300. Returns null when
     * there is no crop and the size is unknown.
     */
    private RectF computeRect(Constants.Rect cropRect) {
        RectF rect = null;
        if (cropRect != null && !cropRect.isEmpty()) {
            rect = Constants.convertToAndroidRect(cropRect);
        } else if (_pageSize != null) {
            // No crop: the whole page.
            rect = new RectF(0, 0, (float) _pageSize.width, (float) _pageSize.height);
        }

        if (rect != null && rect.left <= 1f && rect.right <= 1.1f && _pageSize != null) {
            rect.left = (float) (rect.left * _pageSize.width);
            rect.top = (float) (rect.top * _pageSize.height);
            rect.right = (float) (rect.right * _pageSize.width);
            rect.bottom = (float) (rect.bottom * _pageSize.height);
        }
        return rect;
    }

    public TilesGrid getGrid(final float zoom) {
        TilesGrid grid = _grids.get(zoom);
        if (grid == null) {
            // Grid size is the crop rect scaled by zoom, so _cropRect must be set before any grid
            // is requested.
            grid = new TilesGrid(this, zoom, _cropRect.width() * zoom, _cropRect.height() * zoom, _tileSize);
            _grids.put(zoom, grid);
            _sortedGrids.add(grid);
            // Listeners are attached once, when the grid is created; cached grids keep theirs.
            for (Tile t : grid) {
                t.onLoadStateChanged(_tileLoaded);
                t.onAlphaChanged(_alphaChanged);
            }
        }
        return grid;
    }

    /**
     * Request the page size in background if it isn't known yet.
     */
    public Constants.Size getPageSizeAsync(final OnPageSizeRequestedListener listener) {
        if (_pageSize == null) {
            Task<Object, Constants.Size> t = new Task<Object, Constants.Size>(null) {
                @Override
                public Constants.Size doInBackground() {
                    Constants.Size pageSize = null;
                    try {
                        PdfContainerNewLib.getInstance().open(_pdfPath);
                        if (PdfContainerNewLib.getInstance().pageCount > 0) {
                            pageSize = PdfContainerNewLib.getInstance().GetPageSize(_pageIndex);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return pageSize;
                }

                @Override
                public void postExecute(Constants.Size result) {
                    // Stored before the listener runs, so the listener can rely on _pageSize.
                    _pageSize = result;
                    listener.onPageSizeRequested(result);
                }
            };
            t.executeOnExecutor(_executor);
        }

        return _pageSize;
    }


    /**
     * The page size, requested synchronously if it isn't known yet.
     */
    public Constants.Size getPageSize() {
        if (_pageSize == null) {
            TaskWait<Object, Constants.Size> t = new TaskWait<Object, Constants.Size>(null) {
                @Override
                public Constants.Size doInBackground() {
                    Constants.Size pageSize = null;
                    try {
                        PdfContainerNewLib.getInstance().open(_pdfPath);
                        if (PdfContainerNewLib.getInstance().pageCount > 0) {
                            pageSize = PdfContainerNewLib.getInstance().GetPageSize(_pageIndex);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return pageSize;
                }
            };
            _pageSize = t.executeOnExecutorWait(_executor);
        }

        return _pageSize;
    }

    /**
     * Highlight the occurrences of the text on this page.
     */
    public void highlightText(final String txt) {
        if (TextUtils.isEmpty(txt)) {
            if (_highlights != null) {
                _highlights.clear();
            }
            performRefreshed();
        } else {
            Task<Object, List<RectF>> t = new Task<Object, List<RectF>>(null) {
                @Override
                public List<RectF> doInBackground() {
                    PdfContainerNewLib.getInstance().open(_pdfPath);
                    List<RectF> highlights = PdfContainerNewLib.getInstance().searchAll(_pageIndex, txt);
                    PdfContainerNewLib.getInstance().close();
                    return highlights;
                }

                @Override
                public void postExecute(List<RectF> result) {
                    if (result != null) {
                        _highlights = result;
                    }
                    performRefreshed();
                }
            };
            t.executeOnExecutor(_executor);
        }
    }

    /**
     * Return the crop rect for the current page.
     */
    public RectF getCropRect() {
        return _cropRect;
    }

    public interface OnPageSizeRequestedListener {
        void onPageSizeRequested(final Constants.Size size);
    }

    public interface OnInitializedListener {
        void onInitialized(DocumentPage documentPage);
    }

    public void setCropRect(RectF cropRect) {
        _cropRect = cropRect;
    }

    /**
     * Set the original size of this page. <br/>
     * Made to easily compute the zoom relative to screen size.
     */
    public void setOriginalSize(float width, float height) {
        _originalViewWidth = width;
        _originalViewHeight = height;
        if (_originalViewWidth > 0 && _originalViewHeight > 0) {
            if (!_cropRect.isEmpty()) {
                _contentScale = _originalViewWidth / (_cropRect.width() * 1f);
            }
        }
    }

    public float getContentScale() {
        return _contentScale;
    }

    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
    }

    /**
     * Draw the page.
     */
    public void draw(Canvas canvas, boolean fastRenderer, float alpha) {
        if (_currentGrid != null) {
            _currentGrid.draw(canvas, fastRenderer, alpha);
        }

    }

    /**
     * One paint and rect are reused for every highlight and every call.
     */
    Paint _highlightPaint = new Paint();
    RectF _highlightRect = new RectF();

    /**
     * Highlight rects are in page units. They are scaled by content scale times current scale,
     * padded by the style's padding, and then grown by zoomAnim on each side. Alpha 0..1 maps to
     * 0..255, so 0.4 gives 102. A border stroke is drawn only when the style has a border color.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highLight, float zoomAnim) {

        if (_highlights != null && highLight != null) {

            Matrix m = new Matrix();
            final float zoom = _contentScale * _currentScale;
            m.postScale(zoom, zoom);
            for (RectF rect : _highlights) {
                _highlightRect.set(rect);

                m.mapRect(_highlightRect);
                _highlightPaint.setColor(highLight.getColor());
                _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.FILL);
                _highlightRect.left -= highLight.getPadding();
                _highlightRect.top -= highLight.getPadding();
                _highlightRect.right += highLight.getPadding();
                _highlightRect.bottom += highLight.getPadding();

                _highlightRect.inset(-zoomAnim, -zoomAnim);

                canvas.drawRect(_highlightRect, _highlightPaint);
                if (highLight.getBorderColor() != null) {
                    _highlightPaint.setColor(highLight.getBorderColor());
                    _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
                    _highlightPaint.setStyle(Paint.Style.STROKE);
                    _highlightPaint.setStrokeWidth(highLight.getThickness());
                    canvas.drawRect(_highlightRect, _highlightPaint);
                }
            }
        }
    }

    public void onRefreshed(EventListener<Void> listener) {
        _refreshedEvent.add(listener);
    }

    public void removeRefreshedListener(EventListener<Void> refreshedListener) {
        _refreshedEvent.remove(refreshedListener);
    }

    public void performRefreshed() {
        _refreshedEvent.dispatch(this, null);
    }

    /**
     * Also recomputes the visible tile range, so it must be called after the view moves.
     */
    public void computeLocationOnScreen() {
        int[] loc = new int[2];
        _parentView.getLocationOnScreen(loc);
        _locationOnScreen.x = loc[0];
        _locationOnScreen.y = loc[1];
        computeVisibleIndex();
    }

    public Point getLocationOnScreen() {
        return _locationOnScreen;
    }

    public float getScaledTile(float currentScale, float zoomLevel) {
        float zoom = (getContentScale() * currentScale) / zoomLevel;
        return _tileSize * zoom;
    }

    /**
     * Visible area in page-relative pixels, found by negating the screen location: a page at y =
     * -500 shows from 500 down for one display height. The same mutable object is returned on
     * every call.
     */
    public Constants.Rect getVisibleRect() {
        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;

        if (_displaySize == null) {
            _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());
        }

        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;

        return _visibleRect;
    }

    public void cancelRenderingTiles() {
        try {
            if (_renderingTiles != null) {
                // Iterates a copy because resetting a tile may fire the load listener, which
                // removes it from the shared list.
                List<Tile> copyRenderingTiles = new ArrayList<Tile>(_renderingTiles);
                for (Tile tile : copyRenderingTiles) {
                    // Resets only tiles of this page that hold a bitmap in progress and are off
                    // screen; any exception is printed and swallowed.
                    if (tile != null && tile._grid != null && tile._grid._document == this) {
                        if (tile._genBmp != null) {
                            if (!tile.isVisible()) {
                                tile.reset();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Render the tiles of the grid that intersect the given zone.
     */
    public void render(float zoomLevel, Constants.Rect zone) {
        // Creates the grid for zoomLevel if needed without making it current, and renders only
        // unloaded tiles that intersect the zone.
        if (_isInitialized) {
            TilesGrid grid = getGrid(zoomLevel);
            for (int j = 0; j < grid._tilesGrid.length; j++) {
                for (int i = 0; i < grid._tilesGrid[0].length; i++) {
                    Tile tile = grid._tilesGrid[j][i];
                    if (!tile.isLoaded()) {
                        if (tile.intersect(zone)) {
                            tile.render();
                        }
                    }
                }
            }
        }
    }

    /**
     * Render and cache ALL visible tiles.
     */
    @SuppressLint("NewApi")
    public void render(float zoomLevel) {
        if (_isInitialized) {

            // Adopts the grid only when none is current; otherwise the grid chosen by
            // setCurrentScale is rendered.
            if (_currentGrid == null) {
                _currentGrid = getGrid(zoomLevel);
            }

            cancelRenderingTiles();

            if (_currentGrid != null) {
                _currentGrid.render();
            }
        }
    }

    /**
     * Affects every page, because the cache is static: evictions reset tiles through entryRemoved,
     * and then the bitmap pool is released.
     */
    public void reset() {

        if (_renderedTiles != null) {
            _renderedTiles.evictAll();
        }

        TileBitmapPool.getInstance().release();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    public void setCurrentScale(float currentScale, float currentTileZoom) {
        _currentScale = currentScale;

        if (_currentTileZoom != currentTileZoom) {
            _currentTileZoom = currentTileZoom;
            // May be null when no grid exists yet for this zoom; render(zoom) then creates and
            // adopts one.
            TilesGrid grid = _grids.get(_currentTileZoom);
            cancelRenderingTiles();
            _currentGrid = grid;
        } else if (this._currentGrid == null) {
            _currentTileZoom = currentTileZoom;
            TilesGrid grid = _grids.get(_currentTileZoom);
            cancelRenderingTiles();
            _currentGrid = grid;
        }
    }

    /**
     * Ascending by zoom; two grids with equal zoom compare as duplicates, but _grids already keeps
     * one per zoom.
     */
    ConcurrentSkipListSet<TilesGrid> _sortedGrids = new ConcurrentSkipListSet<TilesGrid>(new Comparator<TilesGrid>() {
        @Override
        public int compare(TilesGrid lhs, TilesGrid rhs) {
            return lhs._zoom < rhs._zoom ? -1 : (lhs._zoom > rhs._zoom ? 1 : 0);
        }
    });

    /**
     * Refresh when the alpha of a visible, loaded tile changes.
     */
    EventListener<Void> _alphaChanged = new EventListener<Void>() {
        @Override
        public void onNotify(Object source, Void message) {
            Tile tile = (Tile) source;
            if (tile.isVisible()) {
                if (tile.isLoaded()) {
                    performRefreshed();
                }
            }
        }
    };

    /**
     * Called when the load state of a tile changes.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {
        @Override
        public void onNotify(Object source, Void message) {
            Tile tile = (Tile) source;
            // Loaded tiles are cached by id so they can later be evicted and reset; listeners are
            // then told to redraw.
            if (tile.isLoaded()) {

                if (_renderedTiles != null) {
                    _renderedTiles.put(tile._id, tile);
                }

                performRefreshed();
            }
            // Any load-state change, loaded or not, ends the tile's rendering entry.
            if (_renderingTiles != null) {
                _renderingTiles.remove(source);

            }
        }
    };

    /**
     * Static and affects all pages; a later constructor rebuilds the cache, while existing pages
     * skip caching until then.
     */
    public static void release() {
        TileBitmapPool.getInstance().release();
        _renderedTiles = null;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }
}
