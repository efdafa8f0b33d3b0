/*
 * Decides which library screen to show and swaps itself out for it. On creation it makes sure the
 * user's rights are up to date, requesting an update first if needed, and then asks the library
 * init controller for the view type. The controller answers through onLibraryInitialized, which
 * either replaces this fragment in the activity's content container with the issues or titles
 * fragment, or keeps it and shows the no-content view. Account changes and completed vouchers,
 * reported by the refresh controller, show the spinner and repeat the request. A replace that
 * cannot be committed is kept in _pendingFragment and committed on the next resume.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;

import java.util.List;

public class LibraryFragment extends Fragment implements LibraryInitController.OnLibraryInitializedListener,
        RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {
    /**
     * Takes no arguments; what the library shows is decided later by the controller's callback.
     */
    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private LibraryInitControllerInterface _controller;
    /**
     * Error from the last onLibraryInitialized call, possibly null; only its message is written to
     * the saved instance state.
     */
    private ConnectionError _error;
    private RefreshIssueFragmentControllerInterface _refreshController;
    private BaseListNoContentItemView _baseListNoContentItemView;
    private ProgressBar _spinner;
    /**
     * Replacement whose commit threw in onLibraryInitialized; onResume commits it and clears the
     * field, and a later failure overwrites an earlier one.
     */
    private Fragment _pendingFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fields such as _pendingFragment and _error
        // outlive a recreated activity, and this onCreate, with its rights check and controller
        // request, does not run again for the retained instance.
        setRetainInstance(true);

        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryInitController();
        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        // Registers this fragment to receive onAccountStateChanged and onUseVoucherCompleted from
        // the refresh controller.
        _refreshController.setRefreshIssueFragmentListener(this);

        AccountControllerInterface accountController = NextGenApplication.getInstance().getKioskControllerFactory().getAccountController();
        // The view type is requested only after rights are up to date: directly if the last update
        // succeeded, otherwise once the update request reports back, whatever the value of its
        // flag.
        if (!accountController.getUserData().isUserRightUpdatedSuccessfully()){
            accountController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
                @Override
                public void onUserRightsUpdated(boolean succes) {
                    _controller.getLibraryViewType(LibraryFragment.this);
                }
            });
        } else {
            _controller.getLibraryViewType(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.library_fragment, container, false);
        _baseListNoContentItemView = (BaseListNoContentItemView) view.findViewById(R.id.no_content_view);
        _spinner = (ProgressBar) view.findViewById(R.id.library_spinner);
        // Reapplies the state written by onSaveInstanceState; the views are newly inflated, so the
        // empty state and its message must be set on them again.
        if (savedInstanceState != null){
            final boolean isInEmptyState = savedInstanceState.getBoolean("isInEmptyState", false);
            if (isInEmptyState) {
                // A null error gives the no-content view a (null, null) model; the saved message,
                // if any, is then set directly below.
                displayNoContentView(null);
            }
            final String errrorMsg = savedInstanceState.getString("errorMsg");
            if (!TextUtils.isEmpty(errrorMsg)){
                _baseListNoContentItemView.setNoContentText(errrorMsg);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshController.onResumeController();
        if (_pendingFragment != null) {
            final Fragment pending = _pendingFragment;
            // Cleared before committing so a later resume does not commit the same fragment twice.
            _pendingFragment = null;
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.storekit_activity_content_view, pending).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh controller on each pause; onResume starts it again, so the two calls
        // stay paired across the lifecycle.
        _refreshController.onDestroyController();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The empty state is read from the no-content view's visibility, the only place it is
        // recorded.
        boolean isInEmptyState = _baseListNoContentItemView.getVisibility() == View.VISIBLE;
        outState.putBoolean("isInEmptyState", isInEmptyState);
        if (_error != null){
            outState.putString("errorMsg", _error.getMessage());
        }
    }

    /**
     * Shows the no-content view and hides the spinner. The model carries the error's type and
     * message only for a real error: an error whose type is not NoError gives (type, message),
     * while a null error or one of type NoError gives (null, null).
     */
    private void displayNoContentView(final ConnectionError error){
        _baseListNoContentItemView.setVisibility(View.VISIBLE);

        Pair<ConnectionError.ConnectionErrorType, String> model;
        if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()){
            model = new Pair<>(error.getType(), error.getMessage());
        } else {
            model = new Pair<>(null, null);
        }
        _baseListNoContentItemView.updateModel(model);
        _spinner.setVisibility(View.GONE);
    }

    @Override
    public void onAccountStateChanged(final UserData userData) {
        updateData();
    }

    /**
     * Shows the spinner and asks the controller again; the answer arrives in onLibraryInitialized,
     * which either replaces this fragment or hides the spinner through displayNoContentView.
     */
    private void updateData(){
        _spinner.setVisibility(View.VISIBLE);
        _controller.getLibraryViewType(this);
    }

    @Override
    public void onUseVoucherCompleted(final String code) {
        updateData();
    }

    @Override
    public void onUseVoucherFailed(final String code, final ConnectionError error) {

    }

    @Override
    public void onLibraryInitialized(final int libraryViewType, final List<Title> internalTitles, final ConnectionError error) {
        // Callback from the library init controller with the chosen view type, the titles and any
        // error; the error is stored for saving before the type is examined.
        Fragment fragment = null;
        _error = error;

        // ISSUE_VIEW_TYPE opens the issues of the first title, so internalTitles must not be empty.
        // TITLE_VIEW_TYPE opens the titles list, and any other value shows the no-content view with
        // the error.
        if (LibraryInitController.ISSUE_VIEW_TYPE == libraryViewType){
            fragment = LibraryIssuesFragment.newInstance(internalTitles.get(0).getId());
        } else if (libraryViewType == LibraryInitController.TITLE_VIEW_TYPE){
            fragment = LibraryTitlesFragment.newInstance();
        } else {
            displayNoContentView(error);
        }

        // With no activity attached, the chosen fragment is dropped rather than stored as pending.
        if (fragment != null && getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // commit() throws IllegalStateException once the activity state is saved. Such a
                // replace is kept and committed on the next resume.
                fragmentTransaction.replace(R.id.storekit_activity_content_view, fragment).commit();
            } catch (Exception e) {
                // failed transactions are retried in onResume
                _pendingFragment = fragment;
            }
        }
    }

}
