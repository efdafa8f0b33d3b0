package com.ralvavan.dp.kioskwidgets.issues;

/**
 * Controller of the issue screens, as handed out by a subscription listener.
 */
public class IssueController {
}
