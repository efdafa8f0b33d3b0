package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Builds what the notifications of an issue's download show.
 */
public abstract class TaskInfoPushFactory {

    public abstract TaskInfo getTaskInfo(IssueKiosk issue, Context context);
}
