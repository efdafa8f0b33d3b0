/*
 * Loads the items of a store element through the application's list controller, converts the raw
 * items into cell DTOs on an AsyncTask, and reports the titled DTO list to a listener. A load goes
 * from loadItemList to the controller, then to onItemLoadedPrivate. That step cancels the previous
 * conversion task and starts a new one whose onPostExecute calls the listener. The shared DTO
 * builder gets the ratio from Category or Title metadata on the calling thread, and the background
 * task reads it while converting. stopLoading cancels both the task and the controller load.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreElementListPresenter {

    public interface OnStoreElementListLoadedListener<DTO extends StoreKitCellViewDTO> {
        void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, List<DTO> itemList);

        void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio);
    }

    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    protected Context _context;
    /**
     * The factory sets this in the constructor unless it is already non-null by then.
     */
    protected StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> _controller;
    protected StoreElementInterface _currentSE;

    /**
     * This is replaced on every result because an AsyncTask can be executed only once.
     */
    protected ItemTransformerTask _categoryTransformerTask;

    public StoreElementListPresenter(Context context) {
        _context = context;
        _dtoBuilder = getNewDTOBuilder();
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitSEListController();
        }

        // This gives the cancel calls in onItemLoadedPrivate and stopLoading a task to cancel even
        // before the first load.
        _categoryTransformerTask = new ItemTransformerTask();
    }

    protected StoreKitCellViewDTOBuilder getNewDTOBuilder() {
        return new StoreKitCellViewDTOBuilder(_context);
    }

    public void loadItemList(StoreElementListInterface seList, List<StoreKitCellViewDTO> listToReuse, OnStoreElementListLoadedListener storeElementListLoadedListener) {

        // Uses the list's own limit as the number of items to request.
        loadItemList(seList, seList.getLimit(), listToReuse, storeElementListLoadedListener);
    }

    public void loadContainer(final StoreElementInterface seList, final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        _controller.loadDataContainer(seList, new StoreKitListControllerInterface.StoreKitSEListContainerControllerListener<StoreElementInterface, Object>() {
            @Override
            public void onContainerLoaded(StoreElementInterface loadedFrom, Object container, ConnectionError error) {
                if (container instanceof Category) {

                    storeElementListLoadedListener.onStoreElementContainerLoaded(loadedFrom, container,
                            StoreKitViewUtil.getRatioDimensions(((Category) container).getMetaDatas()));
                } else if (container instanceof Title) {
                    storeElementListLoadedListener.onStoreElementContainerLoaded(loadedFrom, container,
                            StoreKitViewUtil.getRatioDimensions(((Title) container).getMetaDatas()));
                } else {
                    // Containers other than Category or Title report a ratio of 1 and name seList
                    // as their source.
                    storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, 1f);
                }
            }
        });
    }

    public void loadItemList(final StoreElementInterface seList, int limit, List<StoreKitCellViewDTO> listToReuse, final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // A null element starts no load and never calls the listener.
        if (seList != null) {
            _currentSE = seList;
            _controller.loadData(_currentSE, limit, new StoreKitListControllerInterface.StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>>() {
                @Override
                public void onItemLoaded(StoreElementInterface loadedFrom, Pair<Object, List> itemList, ConnectionError error) {
                    onItemLoadedPrivate(seList, loadedFrom, itemList, storeElementListLoadedListener);
                }
            });
        }
    }

    protected void onItemLoadedPrivate(StoreElementInterface seList, StoreElementInterface loadedFrom, Pair<Object, List> itemList, OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // Cancelling the previous task stops its conversion loop. Per AsyncTask, it also skips
        // that task's onPostExecute, so an older result cannot reach the listener after a newer
        // one.
        _categoryTransformerTask.cancel(true);
        _categoryTransformerTask = new ItemTransformerTask();
        _categoryTransformerTask.setLoadedFrom(seList);
        _categoryTransformerTask.setStoreElementListLoadedListener(storeElementListLoadedListener);

        if (itemList.first instanceof Category) {
            // The ratio must be on the builder before execute, because the background conversion
            // reads it.
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Category) itemList.first).getMetaDatas()));
            _categoryTransformerTask.execute(new Pair<String, List>(((Category) itemList.first).getName(), itemList.second));
        } else if (itemList.first instanceof Title) {
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Title) itemList.first).getMetaDatas()));
            _categoryTransformerTask.execute(new Pair<String, List>(((Title) itemList.first).getName(), itemList.second));
        } else {
            // Any other header type reports its toString as the title with an empty list and no
            // background work.
            storeElementListLoadedListener.onStoreElementListLoaded(seList, itemList.first.toString(), new ArrayList<StoreKitCellViewDTO>());
        }
    }

    public void stopLoading() {
        // This stops the most recent element passed to loadItemList.
        _categoryTransformerTask.cancel(true);
        _controller.stopLoading(_currentSE);
    }

    public void stopLoading(StoreElementInterface seList) {
        _categoryTransformerTask.cancel(true);
        _controller.stopLoading(seList);
    }

    public class ItemTransformerTask extends AsyncTask<Pair<String, List>, Void, Pair<String, List<StoreKitCellViewDTO>>> {
        OnStoreElementListLoadedListener _storeElementListLoadedListener;
        StoreElementInterface _loadedFrom;

        @Override
        protected Pair<String, List<StoreKitCellViewDTO>> doInBackground(Pair<String, List>... params) {
            int size = 0;
            if (params[0].second != null)
                size = params[0].second.size();

            // The list is presized to the input count. A null input list yields an empty list.
            List<StoreKitCellViewDTO> baseListItemDTOList = new ArrayList<>(size);
            // Cancellation is checked before the loop and after each item. For example, with 10
            // items cancelled during the third, a 3-item list is returned; AsyncTask then calls
            // onCancelled rather than onPostExecute.
            if (!isCancelled()) {
                if (params[0].second != null) {
                    for (Object currentItem : params[0].second) {
                        StoreKitCellViewDTO dto = _dtoBuilder.builStoreKitCellViewDTO(currentItem);
                        baseListItemDTOList.add(dto);
                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            }
            return new Pair<String, List<StoreKitCellViewDTO>>(params[0].first, baseListItemDTOList);
        }

        @Override
        protected void onPostExecute(Pair<String, List<StoreKitCellViewDTO>> result) {
            // Runs on the main thread and reports the element set through setLoadedFrom, not the
            // one from the controller callback.
            _storeElementListLoadedListener.onStoreElementListLoaded(_loadedFrom, result.first, result.second);
        }

        public void setStoreElementListLoadedListener(OnStoreElementListLoadedListener storeElementListLoadedListener) {
            _storeElementListLoadedListener = storeElementListLoadedListener;
        }

        public void setLoadedFrom(StoreElementInterface loadedFrom) {
            _loadedFrom = loadedFrom;
        }
    }
}
