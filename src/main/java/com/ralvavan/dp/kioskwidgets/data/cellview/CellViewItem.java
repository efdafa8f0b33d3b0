package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;

/**
 * One cell of a carousel or banner: its id, its model, its media type and who is told of a tap
 * (may be null).
 */
public class CellViewItem<T extends CellViewModel> {

    private final String _id;
    private final T _data;
    private final FeaturedItemInfo.FeaturedItemMediaType _mediaType;
    private final OnCellViewClick<T> _onCellViewClick;

    public CellViewItem(String id, T data, FeaturedItemInfo.FeaturedItemMediaType mediaType, OnCellViewClick<T> onCellViewClick) {
        _id = id;
        _data = data;
        _mediaType = mediaType;
        _onCellViewClick = onCellViewClick;
    }

    public String getId() {
        return _id;
    }

    public T getData() {
        return _data;
    }

    public FeaturedItemInfo.FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public OnCellViewClick<T> getOnCellViewClick() {
        return _onCellViewClick;
    }
}
