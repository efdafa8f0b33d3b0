/*
 * Shows the library's titles list and, in landscape, a last-read list beside it. onCreateView
 * looks up the views and obtains the refresh controller with this fragment as listener; each
 * resume restarts that controller and updates both lists through invalidateFragment. A completed
 * voucher updates the lists in place, while an account change replaces the fragment with a new
 * LibraryFragment so the view type is chosen again.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitlesListView;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;

public class LibraryTitlesFragment extends Fragment implements RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    public static LibraryTitlesFragment newInstance() {
        return new LibraryTitlesFragment();
    }

    private LibraryTitlesListView _libraryTitlesListView;
    /**
     * Set only in landscape; invalidateFragment reads it behind the same landscape check.
     */
    private LastReadListView _lastReadListView;
    private RefreshIssueFragmentControllerInterface _refreshIssueFragmentController;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.library_titles_fragment, container, false);
        _libraryTitlesListView = (LibraryTitlesListView) contentView.findViewById(R.id.library_title_list_view);
        // Orientation picks the branch: landscape looks up the last-read list, while portrait
        // zeroes only the titles list's top padding and keeps the other three sides.
        if (KioskParams.isLandscape(getActivity())) {
            _lastReadListView = (LastReadListView) contentView.findViewById(R.id.land_last_read_list);
        } else {
            _libraryTitlesListView.setPadding(_libraryTitlesListView.getPaddingLeft(), 0, _libraryTitlesListView.getPaddingRight(), _libraryTitlesListView.getPaddingBottom());
        }

        // Fetched here rather than in onCreate, so the controller is obtained and the listener set
        // again each time the view is recreated.
        _refreshIssueFragmentController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshIssueFragmentController.setRefreshIssueFragmentListener(this);

        // The app bar belongs to the activity, not this layout, so it may be absent; when found it
        // is expanded with animation.
        final AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.storekit_detail_appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshIssueFragmentController.onResumeController();
        // Updating on every resume keeps both lists current when the user returns to this screen.
        invalidateFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        _refreshIssueFragmentController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(final UserData userData) {
        // Exceptions from the transaction are swallowed, so a replace that fails is not retried.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.storekit_activity_content_view, new LibraryFragment()).commit();
        } catch (Exception e) {
            // failed transactions are ignored
        }
    }

    /**
     * Calls updateModel(null) on each list. The landscape check must match the one in
     * onCreateView, because _lastReadListView is assigned only there.
     */
    private void invalidateFragment() {
        if (KioskParams.isLandscape(getActivity())) {
            _lastReadListView.updateModel(null);
        }
        _libraryTitlesListView.updateModel(null);
    }

    @Override
    public void onUseVoucherCompleted(final String code) {
        invalidateFragment();
    }

    @Override
    public void onUseVoucherFailed(final String code, final ConnectionError error) {

    }
}
