package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The tiles covering a page's crop rect at one tile zoom (zoom pixels per page unit): rows j,
 * columns i, each tileSize pixels square; the last row and column may reach past the page.
 */
public class TilesGrid implements Iterable<Tile> {
    final DocumentPage _document;
    final float _zoom;
    final float _width;
    final float _height;
    final int _tileSize;
    final Tile[][] _tilesGrid;
    private final Paint _paint = new Paint();
    private final RectF _rect = new RectF();

    public TilesGrid(DocumentPage document, float zoom, float width, float height, int tileSize) {
        _document = document;
        _zoom = zoom;
        _width = width;
        _height = height;
        _tileSize = tileSize;
        int columns = Math.max(1, (int) Math.ceil(width / tileSize));
        int rows = Math.max(1, (int) Math.ceil(height / tileSize));
        _tilesGrid = new Tile[rows][columns];
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                _tilesGrid[j][i] = new Tile(this, i, j);
            }
        }
    }

    @Override
    public Iterator<Tile> iterator() {
        List<Tile> tiles = new ArrayList<Tile>();
        for (Tile[] row : _tilesGrid) {
            tiles.addAll(Arrays.asList(row));
        }
        return tiles.iterator();
    }

    /**
     * Draws the loaded tiles at the page's current scale, clipped to the page (fast: no bitmap
     * filtering).
     */
    public void draw(Canvas canvas, boolean fast, float alpha) {
        float scaledTile = _document.getScaledTile(_document._currentScale, _zoom);
        float factor = scaledTile / _tileSize;
        _paint.setFilterBitmap(!fast);
        canvas.save();
        canvas.clipRect(0, 0, _width * factor, _height * factor);
        for (Tile tile : this) {
            _rect.set(tile.i * scaledTile, tile.j * scaledTile, (tile.i + 1) * scaledTile, (tile.j + 1) * scaledTile);
            tile.draw(canvas, _rect, _paint, alpha);
        }
        canvas.restore();
    }

    /** Renders the visible tiles not loaded yet. */
    public void render() {
        for (Tile tile : this) {
            if (!tile.isLoaded() && tile.isVisible()) {
                tile.render();
            }
        }
    }
}
