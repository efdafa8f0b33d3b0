/*
 * Lets subscription list rows ask their popup to resize itself.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

public interface PopupListener {

	void setNewHeight(int height);
	
	void applyMaxHeight();
	
	void resetHeight();
}
