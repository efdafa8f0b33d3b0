package com.ralvavan.dp.kioskwidgets.initialize;

/**
 * Controller of the kiosk start-up, held by the splash screen controller.
 */
public class KioskKitInitializedController {
}
