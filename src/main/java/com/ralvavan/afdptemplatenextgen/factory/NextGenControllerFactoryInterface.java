/*
 * Declares how to obtain the next-gen controllers, on top of the kiosk factory contract it
 * extends. Code that holds this type can get each screen's controller without naming a concrete
 * class. Only two methods take a Context; the rest build their controller without one.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

public interface NextGenControllerFactoryInterface extends KioskControllerFactoryInterface {

    TitlesControllerInterface getTitlesController();

    LastReadControllerInterface getLastReadController();

    /**
     * The Context is passed at creation time, so callers must have one available when they ask for
     * this controller.
     */
    LibraryIssuesControllerInterface getLibraryIssuesController(Context context);

    RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController();

    LibraryInitControllerInterface getLibraryInitController();

    NextGenIssueDetailViewControllerInterface getIssueDetailViewController();

    /**
     * This getter shares its return type with getTitlesController. Both title lists are handled
     * through the same interface, and a caller cannot tell them apart by type alone.
     */
    TitlesControllerInterface getPushSettingsTitlesController();

    /**
     * The per-item push-settings controller has its own interface type, unlike the list controller
     * above.
     */
    PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context);
}
