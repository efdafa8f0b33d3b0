/*
 * Wraps one kiosk issue as a StoreKit cell whose cell id is the issue's id.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Issue Object to display in the StoreKitView
 */
public class IssueCellViewDTO extends StoreKitCellViewDTO {

    private IssueKiosk _issueKiosk;

    public IssueCellViewDTO(IssueKiosk issueKiosk) {
        // A null issue throws here, because its id is read before the field is set.
        super(issueKiosk.getId());
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }
}
