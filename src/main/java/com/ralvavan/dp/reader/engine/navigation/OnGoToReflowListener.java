package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Point;

/**
 * Told when the reader is asked to show the reflow of an article, from the point tapped on the
 * screen.
 */
public interface OnGoToReflowListener {
    void goToReflow(Point tapPoint);
}
