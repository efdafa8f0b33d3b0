package com.ralvavan.dp.reader.engine;

/**
 * Requests to the glasspane (the reader's bars), sent through the DispatchListenersManager.
 */
public interface OnGlasspaneChangeRequest {
    void requestFeatureVisibility(int featureCode, boolean show, boolean withAnimation, Object data);

    void requestToggleFeatureWithAnimation(int featureCode, Object data);

    void requestDesiredGroup(int groupCode);

    void toggleVisibilityWithAnimation();

    void setReaderUIVisibility(boolean isVisible);
}
