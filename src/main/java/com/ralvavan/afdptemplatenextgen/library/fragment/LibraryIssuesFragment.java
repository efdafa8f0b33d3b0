/*
 * Shows the issues of a single title in a list view. The title id comes from the arguments set by
 * newInstance and is handed to the list view on every resume so the list is updated each time the
 * screen returns. Account changes and completed vouchers, reported through the refresh controller,
 * replace this fragment with a new LibraryFragment, which then chooses again which library screen
 * to show.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.issue.LibraryIssuesListView;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;

public class LibraryIssuesFragment extends Fragment implements RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    private static final String ARGS_CURRENT_TITLE_ID = "argsCurrentTitleId";
    public static final String LIBRARY_ISSUE_FRAGMENT_TAG = "libraryIssueFragmentTag";

    /**
     * A null or empty id leaves the fragment without arguments, so _titleId stays null and the
     * list view is updated with null.
     */
    public static LibraryIssuesFragment newInstance(String titleId){
        LibraryIssuesFragment fragment = new LibraryIssuesFragment();
        if (!TextUtils.isEmpty(titleId)){
            Bundle bundle = new Bundle();
            bundle.putString(ARGS_CURRENT_TITLE_ID, titleId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private LibraryIssuesListView _libraryIssuesListView;

    private String _titleId;

    private RefreshIssueFragmentControllerInterface _refreshIssueFragmentController;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, as newInstance sets them only for a non-empty id.
        if (getArguments() != null && getArguments().containsKey(ARGS_CURRENT_TITLE_ID)){
            _titleId = getArguments().getString(ARGS_CURRENT_TITLE_ID);
        }
        _refreshIssueFragmentController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshIssueFragmentController.setRefreshIssueFragmentListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View contentView = inflater.inflate(R.layout.library_issues_fragment, null, false);
        _libraryIssuesListView = (LibraryIssuesListView) contentView.findViewById(R.id.library_issue_list_view);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshIssueFragmentController.onResumeController();
        // Runs on every resume, so the list is brought up to date each time the fragment returns
        // to the foreground.
        _libraryIssuesListView.updateModel(_titleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResumeController in onResume.
        _refreshIssueFragmentController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(final UserData userData) {
        invalidateFragment();
    }

    @Override
    public void onUseVoucherCompleted(final String code) {
        invalidateFragment();
    }

    @Override
    public void onUseVoucherFailed(final String code, final ConnectionError error) {

    }

    /**
     * Rebuilds the library by putting a new LibraryFragment into the activity's content container,
     * which requests the view type again. Any exception from the transaction, such as committing
     * after the state was saved, is swallowed and the replace is not retried.
     */
    private void invalidateFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.storekit_activity_content_view, new LibraryFragment()).commit();
        } catch (Exception e) {
            // failed transactions are ignored
        }
    }
}
