/*
 * Turns one touch sequence into the drag of a single item. The down event picks the touched item
 * and records where the finger and the item started. Each later event moves the item by the
 * finger's offset, converted to element units. The up event then looks for a drop zone under the
 * item. Between events the item is held in _item, so a gesture that did not begin on an item is
 * refused to its end.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

/**
 * The gestures of a drag-and-drop: a touch on an item takes it out of its zone, moving carries it
 * (kept inside the element), releasing it in a drop zone runs that couple.
 */
public class LEMultipleDragDropEventWellListener implements LayoutElementEventWellListener<LEMultipleDragDrop> {

    private final LEMultipleDragDrop _dragDrop;
    /**
     * The item being dragged, null between gestures.
     */
    private LayoutElement<?> _item;
    private Point _touchStart;
    private Point _itemStart;
    /**
     * Screen pixels per element unit, read again from getFactorScale only at the first down after
     * setScaleDirty.
     */
    private double _scale = 1;
    private boolean _scaleDirty = true;
    private boolean _blockGesture;
    private boolean _stopEdition;

    public LEMultipleDragDropEventWellListener(LEMultipleDragDrop dragDrop) {
        _dragDrop = dragDrop;
    }

    public void setScaleDirty() {
        _scaleDirty = true;
    }

    public void setBlocKGesture(boolean blockGesture) {
        _blockGesture = blockGesture;
    }

    public void setStopEdition(boolean stopEdition) {
        _stopEdition = stopEdition;
    }

    @Override
    public boolean isContainsGesture(Point screenPoint) {
        return _dragDrop.getRectInScreenPhone().contains(screenPoint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point touch = new Point(event.getRawX(), event.getRawY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While either flag is set, a down finds no item and the whole gesture is refused; a
            // drag already started still runs to its end.
            String itemId = _stopEdition || _blockGesture ? null : _dragDrop.findTouchedLE(touch);
            if (itemId == null) {
                return false;
            }
            if (_scaleDirty) {
                _scale = _dragDrop.getFactorScale();
                _scaleDirty = false;
            }
            _item = _dragDrop.getLEMap().get(itemId);
            _touchStart = touch;
            _itemStart = new Point(_item.getBounds().origin.x, _item.getBounds().origin.y);
            // The item leaves the busy map as soon as it is picked, so the zone it left counts as
            // free during the drag.
            _dragDrop.removeInBusyMap(itemId);
            return true;
        }
        if (_item == null) {
            return false;
        }
        // The offset is measured from the start, not from the last event, so errors do not build
        // up. Example: scale 2 and the finger 100 px right of _touchStart moves the item 50 units
        // right of _itemStart.
        _item.getBounds().origin.x = _itemStart.x + (touch.x - _touchStart.x) / _scale;
        _item.getBounds().origin.y = _itemStart.y + (touch.y - _touchStart.y) / _scale;
        // Clamped before updateBounds, so the view is never laid out outside the element.
        _dragDrop.setLegalBounds(_item);
        _item.updateBounds();
        // The up event is moved like the others first, so the zone test uses the item's final
        // place.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            String zoneId = _dragDrop.getActionZoneCollided(_item, ZoneType.DROP);
            if (zoneId != null) {
                _dragDrop.onCollisionDetection(_item, zoneId);
            }
            // A move or up that comes without a new down on an item now returns false.
            _item = null;
        }
        return true;
    }
}
