package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;

/**
 * Controller that decides which library view type to load and reports it through the listener.
 */
public interface LibraryInitControllerInterface {

    /** Get the library view type to load
     * @param onLibraryInitializedListener listener for library initialization
     */
    void getLibraryViewType(LibraryInitController.OnLibraryInitializedListener onLibraryInitializedListener);

}
