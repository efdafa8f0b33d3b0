/*
 * Builds the controller objects for the next-gen screens. Each getter returns a new concrete
 * controller typed by its interface, so callers depend only on NextGenControllerFactoryInterface
 * while this class picks the implementation. The two getters that take a Context pass on the one
 * given to that call, not the one given to the constructor.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryIssuesController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryTitlesController;
import com.ralvavan.afdptemplatenextgen.controller.NextGenIssueDetailViewController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.RefreshIssueFragmentController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

/**
 * Gets the base kiosk controllers from KioskControllerFactory and adds the next-gen ones declared
 * by NextGenControllerFactoryInterface.
 */
public class NextGenControllerFactory extends KioskControllerFactory implements NextGenControllerFactoryInterface {

    /**
     * The context goes to the KioskControllerFactory constructor. This class declares no field of
     * its own.
     */
    public NextGenControllerFactory(Context context) {
        super(context);
    }

    @Override
    public TitlesControllerInterface getTitlesController() {
        // Every getter here builds a new instance on each call, so two callers never share
        // controller state through the factory.
        return new LibraryTitlesController();
    }

    @Override
    public LastReadControllerInterface getLastReadController() {
        return new LastReadController();
    }

    @Override
    public LibraryIssuesControllerInterface getLibraryIssuesController(Context context) {
        // The controller is built with the caller's Context, because it needs one at creation.
        return new LibraryIssuesController(context);
    }

    @Override
    public RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController() {
        return new RefreshIssueFragmentController();
    }

    @Override
    public LibraryInitControllerInterface getLibraryInitController() {
        return new LibraryInitController();
    }

    @Override
    public NextGenIssueDetailViewControllerInterface getIssueDetailViewController() {
        return new NextGenIssueDetailViewController();
    }

    @Override
    public TitlesControllerInterface getPushSettingsTitlesController() {
        // A PushSettingsTitleController is returned under the same TitlesControllerInterface type
        // as getTitlesController. The push-settings title list can therefore be used wherever a
        // titles controller is expected.
        return new PushSettingsTitleController();
    }

    @Override
    public PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context) {
        // Unlike the push-settings list controller, the per-item controller needs a Context and is
        // returned as PushSettingsTitleControllerInterface.
        return new PushSettingsTitleItemController(context);
    }
}
