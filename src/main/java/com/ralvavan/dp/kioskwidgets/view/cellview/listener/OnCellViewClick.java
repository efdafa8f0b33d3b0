/*
 * Told with the tapped item when a cell's tap should follow that item's link.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;

public interface OnCellViewClick<T extends CellViewModel> {

    void onCellViewClick(CellViewItem<T> cellViewItem);
}
