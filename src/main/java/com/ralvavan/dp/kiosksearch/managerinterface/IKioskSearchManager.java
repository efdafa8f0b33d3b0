/*
 * Declares the search manager contract: fragment listeners are added and removed, and launchSearch
 * takes a query string together with a recovery listener.
 */
package com.ralvavan.dp.kiosksearch.managerinterface;

import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;

public interface IKioskSearchManager {

    public void addFragmentListener(SearchFragmentListener pSearchFragmentListener);

    public void removeFragmentListener(SearchFragmentListener pSearchFragmentListener);

    public void launchSearch(String pQuery, SearchRecoveryListener pSearchRecoveryListener);
}
