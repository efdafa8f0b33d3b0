/*
 * Pages full screen through a list of picture ids taken from the intent, starting at the page of
 * the current picture id. The adapter creates one FullScreenPictureItemFragment per id. On
 * Lollipop and later, the shared-element enter transition is inflated and postponed under the
 * current id until the page whose cover carries that name is laid out. Pressing back runs the
 * reverse transition only on the page that opened the activity.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the full screen picture preview.
 * It contains a {@link android.support.v4.view.ViewPager} with one page per picture id.
 */
public class FullScreenPicturePagerActivity extends AppCompatActivity {

    /**
     * This starts as an empty list so getCount and isEmpty work when no ids are passed. The
     * PICTURE_IDS extra replaces it.
     */
    private List<String> _pictureIds;
    private String _currentPictureId;

    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;
    public static final String PICTURE_IDS = "pictureIds";
    public static final String CURRENT_PICTURE_ID = "currentPictureId";
    /**
     * Defaults to 0. indexOf stores -1 when the current id is not in the list.
     */
    private int _startPictureIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_picture_pager);
        _pictureIds = new ArrayList<>();
        _pager = (ViewPager) findViewById(R.id.pager);

        if (getIntent() != null) {
            if (getIntent().hasExtra(PICTURE_IDS)) {
                _pictureIds = getIntent().getStringArrayListExtra(PICTURE_IDS);
            }
            if (getIntent().hasExtra(CURRENT_PICTURE_ID)) {
                _currentPictureId = getIntent().getStringExtra(CURRENT_PICTURE_ID);
            }
        }

        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        _pager.setAdapter(_pagerAdapter);

        // Without ids or a current id, the pager stays on page 0 and the start index stays 0.
        if (!_pictureIds.isEmpty() && !TextUtils.isEmpty(_currentPictureId)) {
            // For example, with ids [a, b, c] and current id b, the index is 1 and the pager opens
            // on the second page.
            _startPictureIndex = _pictureIds.indexOf(_currentPictureId);
            _pager.setCurrentItem(_startPictureIndex);
        }

        setupTransitions();
    }

    private void setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition sharedElementEnterTransition = TransitionInflater.from(this).inflateTransition(R.transition.transform_drawee_transition);
            getWindow().setSharedElementEnterTransition(sharedElementEnterTransition);
            // Postponing under the current id lets the item fragment whose cover has that
            // transition name start the transition.
            TransitionUtils.safePostponeEnterTransition(this, _currentPictureId);
        }
    }

    /**
     * Checking if the current page in the ViewPager is the one which will be reverse transitioned (shared element transition)
     * If it's not, the activity is finished directly without the shared element transition.
     */
    @Override
    public void onBackPressed() {
        // Only the start page has a matching shared element in the calling screen, so any other
        // page just finishes.
        if (_pager.getCurrentItem() != _startPictureIndex) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter asks for this fragment on demand, and each position maps
            // to the id at the same index.
            return FullScreenPictureItemFragment.newInstance(_pictureIds.get(position));
        }

        @Override
        public int getCount() {
            // An empty id list gives a pager with no pages.
            return _pictureIds.size();
        }
    }
}
