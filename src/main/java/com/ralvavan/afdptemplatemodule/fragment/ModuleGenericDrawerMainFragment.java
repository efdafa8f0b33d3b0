package com.ralvavan.afdptemplatemodule.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A main section of the drawer; its activity is told when it is attached.
 */
public class ModuleGenericDrawerMainFragment extends Fragment {

    public interface OnFragmentChangedListener {
        void onFragmentAttached();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentChangedListener) {
            ((OnFragmentChangedListener) context).onFragmentAttached();
        }
    }
}
