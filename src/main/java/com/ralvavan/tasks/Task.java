package com.ralvavan.tasks;

import android.os.AsyncTask;

/**
 * A background task shown to the user through the notifications its TaskInfo describes.
 */
public abstract class Task<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final TaskInfo _taskInfo;

    protected Task(TaskInfo taskInfo) {
        _taskInfo = taskInfo != null ? taskInfo : new TaskInfo();
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }
}
