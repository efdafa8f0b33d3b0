/*
 * Layers a VideoView over the background and drives it from the model and the pager. Each update
 * picks a cached file or the stream. play() then starts it only if the item autoplays, the user
 * has not paused it and the cell is visible; play is tried again on idle and on becoming visible,
 * while dragging, leaving the screen or hiding pauses it. Starting tells the listener an action is
 * in progress, and completion or a user pause reports the display finished through the base
 * class's idle check.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.DocumentFileManager;

import java.io.File;

/**
 * A cell playing a video over its background pictures. It plays by itself when its model says so,
 * unless the user paused it; it pauses while dragged, out of screen or hidden. A carousel waits
 * while it plays and moves on when it has played.
 */
public class VideoCellView extends MediaCellView<VideoCellViewModel> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    protected VideoView _videoView;
    /**
     * Set by a tap that pauses and cleared by a tap that plays; while set, play() does nothing, so
     * idle or visibility changes do not restart a video the user paused.
     */
    private boolean _pausedByUser;
    /**
     * While true, taps are left to the controller and onClick returns at once.
     */
    private boolean _hasMediaController;

    public VideoCellView(Context context) {
        this(context, null);
    }

    public VideoCellView(Context context, Drawable placeholderDrawable) {
        super(context, placeholderDrawable);
        _videoView = new VideoView(context);
        _videoView.setOnPreparedListener(this);
        _videoView.setOnCompletionListener(this);
        addView(_videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPausedByUser(boolean pausedByUser) {
        _pausedByUser = pausedByUser;
    }

    public void setHasMediaController(boolean hasMediaController) {
        _hasMediaController = hasMediaController;
        _videoView.setMediaController(hasMediaController ? new MediaController(getContext()) : null);
    }

    /**
     * A cached video is played from its file; otherwise it is streamed and, when the model allows
     * it, downloaded for the next time.
     */
    @Override
    public void cellViewUpdated(CellViewItem<VideoCellViewModel> cellViewItem) {
        super.cellViewUpdated(cellViewItem);
        VideoCellViewModel model = cellViewItem.getData();
        // The cache name joins the item id and the last segment of the source path: id 42 with a
        // source ending in clip.mp4 gives 42_clip.mp4.
        String fileName = cellViewItem.getId() + "_" + Uri.parse(model.getMediaSrc()).getLastPathSegment();
        DocumentFileManager documentFileManager = DocumentFileManager.getInstance(getContext());
        if (model.isCacheEnable() && documentFileManager.documentFileExist(fileName)) {
            _videoView.setVideoURI(Uri.fromFile(new File(documentFileManager.documentFilePath(fileName))));
        } else {
            _videoView.setVideoURI(Uri.parse(model.getMediaSrc()));
            if (model.isCacheEnable()) {
                // Saved under that same name, so a later update can find it through
                // documentFileExist.
                documentFileManager.downloadFile(fileName, fileName, model.getMediaSrc());
            }
        }
        // Runs after the URI is set; play() reads the just-stored item for its autoplay setting.
        play();
    }

    private void play() {
        if (_cellViewItem != null && _cellViewItem.getData().isAutoPlay() && !_pausedByUser && getVisibility() == VISIBLE) {
            _videoView.start();
            if (_cellViewStateListener != null) {
                _cellViewStateListener.cellViewActionInProgress();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Read at prepare time, so each new URI applies its own item's loop setting.
        mediaPlayer.setLooping(_cellViewItem != null && _cellViewItem.getData().isLoop());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A video set to loop does not complete, so only a non-looping one reports here.
        displayFinished();
    }

    /**
     * Without a media controller a tap follows the item's link, or plays and pauses the video when
     * there is no link.
     */
    @Override
    public void onClick(View v) {
        if (_cellViewItem == null || _hasMediaController) {
            return;
        }
        // A link needs both a type other than none and a source; otherwise the tap toggles
        // playback.
        if (!FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType()) && _cellViewItem.getData().getMediaLinkSrc() != null) {
            super.onClick(v);
        } else if (_videoView.isPlaying()) {
            _pausedByUser = true;
            _videoView.pause();
            // A pause by the user lets the carousel move on, as a finished video does.
            displayFinished();
        } else {
            _pausedByUser = false;
            _videoView.start();
            if (_cellViewStateListener != null) {
                _cellViewStateListener.cellViewActionInProgress();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Skips calls made before the constructor has created the video view.
        if (_videoView != null) {
            if (visibility == VISIBLE) {
                play();
            } else {
                _videoView.pause();
            }
        }
    }

    @Override
    public void cellViewIdle() {
        super.cellViewIdle();
        play();
    }

    @Override
    public void cellViewDragging() {
        super.cellViewDragging();
        // Pauses without marking a user pause, so play() can resume it on the next idle.
        _videoView.pause();
    }

    @Override
    public void cellViewOutOfScreen() {
        super.cellViewOutOfScreen();
        _videoView.pause();
    }
}
