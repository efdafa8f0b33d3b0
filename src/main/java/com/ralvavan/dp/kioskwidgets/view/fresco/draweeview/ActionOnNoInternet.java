package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

/**
 * Run when a picture must be shown without a network.
 */
public interface ActionOnNoInternet {

    void action();
}
