package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

/**
 * Told by a cell when it has shown its content (a carousel may move on) and when the user acts in
 * it (the carousel must wait).
 */
public interface CellViewStateListener {

    void cellViewDisplayFinished();

    void cellViewActionInProgress();
}
