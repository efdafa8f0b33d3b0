/*
 * Lets a search manager report how many results a named tab has.
 */
package com.ralvavan.dp.kiosksearch.fragmentinterface;

public interface SearchRecoveryListener {

    void updateTab(String tabName, int number);
}
