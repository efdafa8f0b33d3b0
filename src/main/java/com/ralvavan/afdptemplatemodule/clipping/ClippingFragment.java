/*
 * Shows every file in the reader's clipping output directory as a square, centre-cropped picture
 * in an auto-fitting grid. Each cell is 120 dp wide and tall.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.framework.utils.view.Pixels;

import java.io.File;

/**
 * Browses the clips saved from the reader (KioskClippingActivity), one picture each.
 */
public class ClippingFragment extends Fragment {

    /**
     * Given in dp and converted to pixels once per view creation; it sets both the column width
     * and the size of each cell.
     */
    protected static final int CLIP_SIZE_DIP = 120;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listFiles gives null when the directory cannot be listed, and the adapter then gets an
        // empty array. Files appear in the order listFiles returns them.
        File[] clips = ClippingToolActivity.getOutputClippingMediaDirectory(getActivity()).listFiles();
        final int clipSize = Pixels.convertDipsToPixels(CLIP_SIZE_DIP);

        GridView gridView = new GridView(getActivity());
        gridView.setColumnWidth(clipSize);
        gridView.setNumColumns(GridView.AUTO_FIT);
        // The layout id 0 is never inflated, because getView builds its own ImageView.
        gridView.setAdapter(new ArrayAdapter<File>(getActivity(), 0, clips != null ? clips : new File[0]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as is, and only its picture is replaced.
                ImageView clipView = (ImageView) convertView;
                if (clipView == null) {
                    clipView = new ImageView(getContext());
                    clipView.setLayoutParams(new AbsListView.LayoutParams(clipSize, clipSize));
                    clipView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                clipView.setImageURI(Uri.fromFile(getItem(position)));
                return clipView;
            }
        });
        return gridView;
    }
}
